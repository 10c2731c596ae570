/*
 * Puts an alarm service and one instance of each module component into a single station, runs it,
 * and reads back what each component reports. The whole tree is built before startStation.
 * Afterwards the station's BComponent children are walked once, and a child prints a line only if
 * it is the legacy component or has a non-null status slot, so other children print nothing.
 */
import com.obvivia.ossEasyAPI.api.BOssEasyApiRequest;
import com.obvivia.ossEasyAPI.legacy.BOssEasyAPI;
import com.obvivia.ossEasyAPI.tools.general.BFileToString;
import com.obvivia.ossEasyAPI.tools.general.BTrigger;
import com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonBuilder;
import com.obvivia.ossEasyAPI.tools.json.jsonDecode.BJsonArraySelect;
import com.obvivia.ossEasyAPI.tools.json.jsonDecode.BJsonDemux;
import com.obvivia.ossEasyAPI.tools.json.jsonDecode.BJsonObjectSelect;
import com.obvivia.ossEasyAPI.tools.json.jsonDecode.BJsonPath;
import com.obvivia.ossEasyAPI.tools.json.jsonDecode.BJsonTree;
import com.obvivia.ossEasyAPI.tools.time.BTimeDecode;
import com.obvivia.ossEasyAPI.tools.time.BTimeEncode;
import com.obvivia.ossEasyAPI.tools.url.BUrlBuilder;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;

/**
 * Does the host's part: builds a station with an alarm service and one of each component of this
 * module, starts it to steady state, prints each component's status and fault cause, and stops it.
 */
public class ExampleStation
{
  public static void main(String[] args)
  {
    BStation station = new BStation();
    BAlarmService alarmService = new BAlarmService();
    // The alarm class is added to the service before the service joins the station, so it exists
    // when the station starts.
    alarmService.add("defaultAlarmClass", new BAlarmClass());
    station.add("AlarmService", alarmService);
    station.add("ApiRequest", new BOssEasyApiRequest());
    station.add("JsonTree", new BJsonTree());
    station.add("JsonDemux", new BJsonDemux());
    station.add("JsonPath", new BJsonPath());
    station.add("JsonObjectSelect", new BJsonObjectSelect());
    station.add("JsonArraySelect", new BJsonArraySelect());
    station.add("JsonBuilder", new BJsonBuilder());
    station.add("UrlBuilder", new BUrlBuilder());
    station.add("TimeEncode", new BTimeEncode());
    station.add("TimeDecode", new BTimeDecode());
    station.add("FileToString", new BFileToString());
    station.add("Trigger", new BTrigger());
    station.add("LegacyApi", new BOssEasyAPI());

    station.startStation();
    for (BComponent component : station.getChildren(BComponent.class))
    {
      // The legacy component is reported through its OutString slot rather than through status and
      // faultCause.
      if (component instanceof BOssEasyAPI)
      {
        System.out.println(component.getName() + ": " + component.get("OutString"));
      }
      else if (component.get("status") != null)
      {
        System.out.println(component.getName() + ": " + component.get("status") + " " + component.get("faultCause"));
      }
    }
    // Stops the station only after the loop, so the printed values are those read while it was
    // running.
    station.stopStation();
  }
}
