/*
 * Maps integer codes 0 through 3 to connection-type name strings, one name per code.
 */
package com.prisadex.thrift;

import java.util.HashMap;

@SuppressWarnings("serial")
final class ConnectionTypeNames extends HashMap<Integer, String> {

	ConnectionTypeNames() {
		super();
		put(0, "MMNoConnection");
		put(1, "MMUnknownConnection");
		put(2, "MMCDNConnection");
		put(3, "MMWiFiConnection");
	}
}
