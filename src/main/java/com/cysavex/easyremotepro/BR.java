/*
 * Integer ids for bindable variable names; DataBinderMapperImpl's InnerBrLookup maps these same
 * numbers back to their names.
 */
package com.cysavex.easyremotepro;

public class BR {
  public static final int _all = 0;
  
  public static final int adapter = 1;
  
  public static final int device = 2;
  
  public static final int handler = 3;
  
  public static final int headerTitle = 4;
  
  public static final int viewModel = 5;
}
