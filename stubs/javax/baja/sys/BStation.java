// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import java.io.File;

/**
 * The station root. start() starts every component in it, parent first, then calls
 * atSteadyState() on each; stop() stops them. Its home is the folder that file:^ ords name.
 */
public class BStation extends BComponent
{
  public static final Type TYPE = Sys.loadType(BStation.class);

  private final File home;

  public BStation(File home) { this.home = home.getAbsoluteFile(); }

  public BStation() { this(new File(".")); }

  @Override
  public Type getType() { return TYPE; }

  public File getHome() { return home; }

  public void startStation()
  {
    Sys.mount(this);
    start();
    Sys.setSteadyState(true);
    steadyState();
  }

  public void stopStation()
  {
    stop();
    Sys.setSteadyState(false);
    Sys.mount(null);
  }
}
