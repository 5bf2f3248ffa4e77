// Stand-in for the host J2EE server, which cannot be had: runs the page servlet in embedded Jetty.
package com.i2.webdriver.rwadmin.pages;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/** Starts the pages on the port given by -Dport= (default 8080). */
public class PageServer {

	public static Server start(int port) throws Exception {
		Server server = new Server(port);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.addServlet(PageServlet.class, "/*");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Server server = start(Integer.getInteger("port", 8080));
		System.out.println("Catalog pages served on port " + server.getURI().getPort());
		server.join();
	}
}
