package unnamed;

public class ArrayMapCompat<K, V> {
}
