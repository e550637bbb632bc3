/*
 * Wraps the WebTriggerRegistrationRequest.Builder constructor, passing the raw trigger list and
 * destination Uri unchanged and returning the builder unbuilt.
 */
package unnamed;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

public final class WebTriggerRegistrationFactory {
  public static WebTriggerRegistrationRequest.Builder create(
      List triggerRegistrations, Uri destination) {
    return new WebTriggerRegistrationRequest.Builder(triggerRegistrations, destination);
  }
}
