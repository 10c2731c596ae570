// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.security;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A user name with its password. */
public final class BUsernameAndPassword extends BSimple
{
  public static final Type TYPE = Sys.loadType(BUsernameAndPassword.class);

  private final String username;
  private final BPassword password;

  public BUsernameAndPassword() { this("", ""); }

  public BUsernameAndPassword(String username, String password)
  {
    this.username = username;
    this.password = BPassword.make(password);
  }

  public String getUsername() { return username; }

  public BPassword getPassword() { return password; }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof BUsernameAndPassword && ((BUsernameAndPassword)o).username.equals(username)
        && ((BUsernameAndPassword)o).password.equals(password);
  }

  @Override
  public int hashCode() { return username.hashCode(); }
}
