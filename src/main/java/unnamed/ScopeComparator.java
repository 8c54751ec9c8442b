/*
 * Orders Scope objects by the natural ordering of what their a() methods return; arguments that
 * are not Scope fail the cast.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator
  implements Comparator
{
  @Override
  public final int compare(Object first, Object second)
  {
    Scope firstScope = (Scope)first;
    Scope secondScope = (Scope)second;
    return firstScope.a().compareTo(secondScope.a());
  }
}
