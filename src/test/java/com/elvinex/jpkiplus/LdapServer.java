package com.elvinex.jpkiplus;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

/** Starts the in-memory LDAP server of the UnboundID SDK on 127.0.0.1, a free port. */
public class LdapServer
{
   /**
    * Starts a server with no schema that holds the naming contexts given (empty at first) and lets
    * cn=admin bind with the password "secret".
    */
   public static InMemoryDirectoryServer start(String... namingContexts) throws Exception
   {
      InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(namingContexts);
      // With no schema, entries of any attributes and object classes are accepted.
      config.setSchema(null);
      config.addAdditionalBindCredentials("cn=admin", "secret");
      config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
            InetAddress.getByName("127.0.0.1"), 0, null));
      InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
      server.startListening();
      return server;
   }
}
