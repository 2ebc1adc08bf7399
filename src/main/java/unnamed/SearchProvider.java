package unnamed;

import java.util.ArrayList;

import valmefen.babystory.entity.MediaEntity;

/**
 * Contract for a music search site: build a query URL, parse result pages into MediaEntity items,
 * and extract a download link.
 */
public interface SearchProvider {
    /**
     * 拼装网络请求地址
     * @param keyword 搜索词
     */
    public String buildSearchUrl(String keyword);

    /**
     * 分析网页内容
     */
    public ArrayList<MediaEntity> parseSongs(String html);

    public String parseDownloadUrl(String html);
}
