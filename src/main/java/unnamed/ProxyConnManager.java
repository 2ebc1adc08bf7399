/*
 * Single-connection manager for the proxy's upstream HTTP client. Its only change is to install
 * ConnectionOperator, so every connection it opens is an UpstreamConnection bound to the owning
 * ProxyServer.
 */
package unnamed;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

class ProxyConnManager extends SingleClientConnManager {

	final ProxyServer owner;
	ProxyConnManager(ProxyServer owner,HttpParams params,SchemeRegistry schreg){
      super(params,schreg);
	  this.owner=owner;
	}
	
	 @Override
	 protected ClientConnectionOperator createConnectionOperator(final SchemeRegistry schreg) {
		return new ConnectionOperator(owner,schreg);
	 }

}
