/*
 * Subclasses BasicLineParser without changing any parsing; it only keeps a reference to its
 * ProxyServer.
 */
package unnamed;

import org.apache.http.message.BasicLineParser;

/**
 * The line parser that the proxy's upstream connection reads status lines and headers with.
 */
class ResponseLineParser extends BasicLineParser {

	final ProxyServer owner;

	ResponseLineParser(ProxyServer owner) {
		super();
		this.owner = owner;
	}
}
