/*
 * Builds one Elasticsearch transport client for Spring from an IndexClientConfig: every config
 * property becomes a client setting, the Search Guard SSL plugin is added, and each configured
 * host and port is added as a transport address. The built client is cached in a field, so
 * createInstance returns it on later calls. start reads that same field, so it must run after
 * createInstance has succeeded. destroyInstance closes the client when Spring tears the bean down.
 */
package com.pb.spectrum.common.index.elasticsearch;

import com.floragunn.searchguard.ssl.SearchGuardSSLPlugin;
import com.pb.spectrum.api.index.IndexClientConfig;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.cluster.node.DiscoveryNode;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * Creates a single Elasticsearch transport client, with the Search Guard SSL plugin,
 * connected to the addresses given in the index client config.
 */
public class ElasticsearchClientFactoryBean extends AbstractFactoryBean<TransportClient> {
    private final static Logger logger = LoggerFactory.getLogger(ElasticsearchClientFactoryBean.class);

    /**
     * Null until createInstance succeeds, and set back to null if adding an address fails.
     */
    private TransportClient transportClient;
    private IndexClientConfig config;

    public void setConfig(IndexClientConfig config) {
        this.config = config;
    }

    @Override
    public Class getObjectType() {
        return TransportClient.class;
    }


    /**
     * Writes one indented line per connected node as name:address:attributes.
     */
    public void start() throws Exception {

        StringBuilder nodes = new StringBuilder();

        for (DiscoveryNode node : transportClient.connectedNodes()) {

            nodes.append("  ").append(node.getName()).append(":").append(node.getAddress()).append(":").append(node.getAttributes()).append("\n");

        }

        logger.info("Connected to Elasticsearch cluster:\n{}", nodes.toString());
    }

    @Override
    public TransportClient createInstance() throws Exception {

        // Returns the cached client so repeated calls share one connection.
        if (transportClient != null) {
            return transportClient;
        }

        List<IndexClientConfig.Address> addresses = config.getAddresses();

        logger.info("Connecting to " + addresses);

        if (logger.isDebugEnabled()) {
            logger.debug("   Config: {}", config);
        }

        Settings.Builder settingsBuilder = Settings.builder();

        Map<String, String> properties = config.getProperties();

        // Each property is copied unchanged, so any client setting can be supplied through the
        // config.
        for (String key : properties.keySet()) {
            settingsBuilder.put(key, properties.get(key));
        }

        transportClient = TransportClient.builder().settings(settingsBuilder.build()).addPlugin(SearchGuardSSLPlugin.class).build();

        // If a host cannot be resolved or a port is not numeric, the half-built client is closed
        // and cleared before rethrowing, so a later call starts fresh.
        try {
            for (IndexClientConfig.Address addr : addresses) {
                logger.debug("Adding transport address {}", addr);
                transportClient.addTransportAddress(
                        new InetSocketTransportAddress(InetAddress.getByName(addr.host), Integer.valueOf(addr.port)));
            }
        } catch (Exception e) {
            transportClient.close();
            transportClient = null;
            throw e;
        }

        return transportClient;
    }

    @Override
    protected void destroyInstance(TransportClient instance) {
        // Closes the instance Spring passes in; the cached field is left as it is.
        instance.close();
    }
}
