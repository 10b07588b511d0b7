/*
 * Holds a list of host/port addresses and a map of string properties. Both start empty, so callers
 * can fill them through the getters without calling a setter first. toString joins both into one
 * line for logging.
 */
package com.pb.spectrum.api.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transport addresses, and properties that become client settings.
 */
public class IndexClientConfig {
    /**
     * getAddresses returns this same list rather than a copy, so adding to the returned list
     * changes the config; setAddresses replaces the list outright.
     */
    private List<Address> addresses = new ArrayList<>();
    private Map<String, String> properties = new HashMap<>();

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "addresses " + addresses + ", properties " + properties;
    }

    /**
     * The port is kept as a String, and toString gives host:port, for example
     * no-such-host.invalid:9300.
     */
    public static class Address {
        public String host;
        public String port;

        public Address(String host, String port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public String toString() {
            return host + ":" + port;
        }
    }
}
