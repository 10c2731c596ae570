/*
 * Checks that a request component started without a granted licence faults with a licence message,
 * and that a later sendRequest reaches no server and leaves the response body empty.
 */
package com.obvivia.ossEasyAPI.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.LocalServer;

import javax.baja.sys.BStation;

import org.junit.jupiter.api.Test;

/** Without the test licence, the stand-in licence manager refuses and the check stays in force. */
class LicenceCheckTest
{
  @Test
  void unlicensedRequestFaultsAndSendsNothing() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      server.answer("/data", 200, "{\"a\":1}");
      BOssEasyApiRequest request = new BOssEasyApiRequest();
      request.setApiUrl(server.url("/data"));
      BStation station = new BStation();
      station.add("request", request);
      station.startStation();
      try
      {
        // The fault must already be set when startStation returns, so the licence check runs while
        // the station starts, before any request is made.
        assertTrue(request.getStatus().isFault());
        assertEquals("ossEasyAPI is not licensed", request.getFaultCause());

        request.sendRequest();
        // Checked straight after sendRequest: an empty request list and an empty body show the
        // call sent nothing.
        assertTrue(server.requests.isEmpty());
        assertEquals("", request.getResponseBody());
      }
      finally
      {
        station.stopStation();
      }
    }
  }
}
