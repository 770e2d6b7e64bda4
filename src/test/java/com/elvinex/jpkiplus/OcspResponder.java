package com.elvinex.jpkiplus;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * openssl's OCSP responder on 127.0.0.1, a free port: each request posted to it is answered by one
 * run of openssl ocsp in the working directory (openssl's own -port server listens on every
 * interface). The last request stays in request.der, its response in response.der.
 */
public class OcspResponder implements AutoCloseable
{
   private final File dir;
   private final String[] args;
   private final HttpServer server;

   /** A responder that runs openssl ocsp with these arguments (-index, -rsigner, -rkey, -CA ...). */
   public OcspResponder(File dir, String... args) throws Exception
   {
      this.dir = dir;
      this.args = args;
      // Bound to loopback only. Port 0 picks a free port, and a backlog of 0 takes the system
      // default.
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/", exchange -> {
         byte[] answer;
         try
         {
            answer = respond(exchange.getRequestBody().readAllBytes());
            exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
            exchange.sendResponseHeaders(200, answer.length);
         }
         catch (Throwable e)
         {
            // openssl cannot read the request
            answer = new byte[0];
            // -1 means no body, so the empty array written below sends nothing.
            exchange.sendResponseHeaders(400, -1);
         }
         // Both paths write the body and close the exchange, which ends the request.
         exchange.getResponseBody().write(answer);
         exchange.close();
      });
      server.start();
   }

   /** The responder's URL. */
   public String url()
   {
      // The port is the one the server was actually bound to.
      return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
   }

   /** openssl's DER response to the DER request, without HTTP. */
   public byte[] respond(byte[] request) throws Exception
   {
      // Each request overwrites the files of the previous one.
      Files.write(new File(dir, "request.der").toPath(), request);
      List<String> cmd = new ArrayList<>(List.of("ocsp"));
      cmd.addAll(Arrays.asList(args));
      // The request and response file options come after the caller's arguments.
      cmd.addAll(List.of("-reqin", "request.der", "-respout", "response.der"));
      OpenSSL.ok(dir, cmd.toArray(new String[0]));
      return Files.readAllBytes(new File(dir, "response.der").toPath());
   }

   @Override
   public void close()
   {
      server.stop(0);
   }
}
