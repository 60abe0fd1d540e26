/*
 * Command-line tool that opens a client connection to a host, authorises with an instance, login
 * and password, and sends one export request: truncate, dump, upload or truncate-upload. The first
 * argument picks the request, and the next four are host, instance, login and password. The upload
 * forms need a sixth argument naming a file on the server.
 */
package solvitix.main;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Call;
import torn.omea.net.CallParts;
import torn.omea.net.DefaultClient;
import torn.omea.net.DefaultTimeouts;
import torn.omea.net.GenericClient;

public class ExportConsole
{
	public static synchronized void main(String[] args) throws OmeaException
	{
		System.out.println("Palio Export/Import Console");
		// Argument counts outside five to six stop before any connection is made. Counts inside
		// the range but wrong for the chosen process are only rejected after the call has been
		// opened.
		if (args.length < 5 || 6 < args.length) { printUsage(); return; }

		String process = args[0];
		String host = args[1];
		String instance = args[2];
		String login = args[3];
		String password = args[4];

		GenericClient client = new DefaultClient(
			host, 5465, 1, new Delegate(instance, login, password), new DefaultTimeouts());

		try
		{
			Call call = client.newCall("palio.admin-export");
			try
			{
				// For example, "dump h i u p" has five arguments and sends the dump request, while
				// "dump h i u p f" has six and only prints usage.
				if (process.equals("truncate"))
				{
					if (args.length == 5)
						{
						call.say("palio.admin-export.truncate");
						CallParts.listenForConfirmationOrError(call);
						}
					else
						printUsage();
				}
				else if (process.equals("dump"))
				{
					if (args.length == 5)
						{
						call.say("palio.admin-export.dump");
						CallParts.listenForConfirmationOrError(call);
						}
					else
						printUsage();
				}
				else if (process.equals("upload"))
				{
					if (args.length == 6)
						{
						// The request name and the server file travel together as one message
						// array.
						call.say(new Object[] {"palio.admin-export.upload", args[5]});
						CallParts.listenForConfirmationOrError(call);
						}
					else
						printUsage();
				}
				else if (process.equals("truncate-upload"))
				{
					if (args.length == 6)
						{
						call.say(new Object[] {"palio.admin-export.truncate-upload", args[5]});
						CallParts.listenForConfirmationOrError(call);
						}
					else
						printUsage();
				}
				else
					printUsage();
			}
			finally
			{
				// The inner finally closes the call even when the request fails, and the outer one
				// then shuts the client down.
				client.finishCall(call);
			}
		}
		finally
		{
			client.shutdown();
		}
	}

	private static void printUsage()
	{
		System.out.println("Usage:");
		System.out.println();
		System.out.println("Database dump:    dump host instance login password");
		System.out.println("Database upload:  upload host instance login password server-file");
		System.out.println("Database clear:   truncate host instance login password");
		System.out.println("Database replace: truncate-upload host instance login password server-file");
	}

	private static class Delegate implements GenericClient.Delegate
	{
		final String instance;
		final String login;
		final String password;

		public Delegate(String instance, String login, String password)
		{
			this.instance = instance;
			this.login = login;
			this.password = password;
		}

		/**
		 * Subscription notifications are ignored.
		 */
		public void subscriptionStarted() {}
		public void subscriptionFailed(OmeaException ex) {}

		public void authorization(Call call) throws OmeaException
		{
			// Answers the client's authorization step with one array of instance, login and
			// password, in that order.
			call.say(new Object[] { instance, login, password });
		}
	}

}
