/*
 * Upstream HTTP client connection used by the proxy. It differs from the default only in parsing
 * responses with a DefaultResponseParser built on a ResponseLineParser that receives the owning
 * ProxyServer.
 */
package unnamed;

import org.apache.http.HttpResponseFactory;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.params.HttpParams;

class UpstreamConnection extends DefaultClientConnection {

	final ProxyServer owner;

	UpstreamConnection(ProxyServer owner) {
		super();
		this.owner = owner;
	}

	/**
	 * The base class calls this when the connection is set up, so every response read on this
	 * connection goes through the parser returned here.
	 */
	protected HttpMessageParser createResponseParser(
			final SessionInputBuffer buffer,
			final HttpResponseFactory responseFactory, final HttpParams params) {
		return new DefaultResponseParser(buffer, new ResponseLineParser(owner),
				responseFactory, params);
	}

}
