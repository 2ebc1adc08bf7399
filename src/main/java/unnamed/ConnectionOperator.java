/*
 * Connection operator for the proxy's upstream HTTP client that makes every new connection an
 * UpstreamConnection tied to the owning ProxyServer, so that connection's response parsing is
 * used.
 */
package unnamed;

import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;

class ConnectionOperator extends DefaultClientConnectionOperator {

	final ProxyServer owner;

	public ConnectionOperator(ProxyServer owner, SchemeRegistry sch) {
		super(sch);
		this.owner = owner;
	}

	public OperatedClientConnection createConnection() {
		return new UpstreamConnection(owner);
	}
}
