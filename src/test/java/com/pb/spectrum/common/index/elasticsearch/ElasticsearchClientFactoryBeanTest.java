/*
 * Tests the Elasticsearch client factory bean in two ways. One starts a local node, loads a Spring
 * XML bean definition and checks that the TransportClient it yields connects, stays a singleton
 * and disconnects once the factory destroys its singletons. The other builds an IndexClientConfig
 * in code with a host that cannot resolve and expects createInstance to throw
 * UnknownHostException.
 */
package com.pb.spectrum.common.index.elasticsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pb.spectrum.api.index.IndexClientConfig;

import java.net.UnknownHostException;

import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

public class ElasticsearchClientFactoryBeanTest {

    @Test
    public void exampleConnectsToNode() {
        // The embedded node runs with HTTP off and its home under target/es; it starts before the
        // bean is fetched so the client has one node to connect to.
        Node node = NodeBuilder.nodeBuilder().settings(Settings.builder()
                .put("path.home", "target/es").put("http.enabled", false)).node();
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(factory).loadBeanDefinitions("file:example/client.xml");
        TransportClient client = factory.getBean(TransportClient.class);
        try {
            assertEquals(1, client.connectedNodes().size());
            // A second lookup must return the same instance, so destroySingletons below acts on
            // this client.
            assertSame(client, factory.getBean(TransportClient.class));
            factory.destroySingletons();
            assertEquals(0, client.connectedNodes().size());
        } finally {
            // Closing in finally frees the client and the node even when an assertion fails.
            client.close();
            node.close();
        }
    }

    @Test(expected = UnknownHostException.class)
    public void unknownHostThrows() throws Exception {
        IndexClientConfig config = new IndexClientConfig();
        // The .invalid domain never resolves, so the failure comes from name lookup.
        config.getAddresses().add(new IndexClientConfig.Address("no-such-host.invalid", "9300"));
        config.getProperties().put("path.home", ".");
        config.getProperties().put("searchguard.ssl.transport.enabled", "false");
        ElasticsearchClientFactoryBean bean = new ElasticsearchClientFactoryBean();
        bean.setConfig(config);
        bean.createInstance();
    }
}
