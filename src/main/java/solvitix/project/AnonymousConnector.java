/*
 * Queries a server at the given host and port without credentials: each public query builds its
 * own client, whose authorization step sends an empty message, then sends one request code on the
 * "palio.commons" channel and casts the single reply to the expected type. The nested finally
 * blocks finish the call before shutting the client down, even when the request or the cast
 * throws.
 */
package solvitix.project;

import palio.services.ServiceCenter;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Call;
import torn.omea.net.Client;
import torn.omea.net.DefaultClient;
import torn.omea.net.DefaultTimeouts;
import torn.omea.net.GenericClient;

public class AnonymousConnector
{
  public static String[] getInstances(String host, int port) throws OmeaException
  {
    Client client = anonymousClient(host, port);
    try
    {
      Call call = client.newCall("palio.commons");
      try
      {
        call.say(ServiceCenter.COMMONS_INSTANCES);
        // A reply that is not a String[] raises ClassCastException, after which both finally
        // blocks still run.
        return ((String[])call.listenTo());
      }
      finally
      {
        client.finishCall(call);
      }
    }
    finally
    {
      client.shutdown();
    }
  }

  public static String getServerVersion(String host, int port) throws OmeaException
  {
    Client client = anonymousClient(host, port);
    try
    {
      Call call = client.newCall("palio.commons");
      try
      {
        call.say(ServiceCenter.COMMONS_VERSION);
        return ((String)call.listenTo());
      }
      finally
      {
        client.finishCall(call);
      }
    }
    finally
    {
      client.shutdown();
    }
  }

  public static Client anonymousClient(String host, int port)
  {
    Client client = new DefaultClient(host, port, 1,
                                      new GenericClient.Delegate()
    {
      public void subscriptionStarted() {}
      public void subscriptionFailed(OmeaException ex) {}

      public void authorization(Call call) throws OmeaException
      {
        call.say();  //anonymous
      }
    },
    new DefaultTimeouts());
    return client;
  }

}
