/*
 * Maps layout resources to their binding classes for the data binding library. Each supported
 * R.layout id is first turned into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP.
 * getDataBinder switches on that constant, then picks the concrete binding class by matching the
 * root view's tag against fixed tag strings, which is how the layout and layout-sw600dp versions
 * of one layout get different classes. getLayoutId goes the other way, turning a tag string back
 * into its R.layout id through InnerLayoutIdLookup, and convertBrIdToString turns a BR id into its
 * name through InnerBrLookup. The tables are filled in static initializers and only read by the
 * methods here.
 */
package com.cysavex.easyremotepro;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.databinding.ActivityLiveBindingImpl;
import com.cysavex.easyremotepro.databinding.BaseDialogFragmentBindingImpl;
import com.cysavex.easyremotepro.databinding.CellDeviceHeaderLayoutBindingImpl;
import com.cysavex.easyremotepro.databinding.CellDeviceLayoutBindingImpl;
import com.cysavex.easyremotepro.databinding.CellEditLayoutBindingImpl;
import com.cysavex.easyremotepro.databinding.CellIconElementLayoutBindingImpl;
import com.cysavex.easyremotepro.databinding.CellProjectLayoutBindingImpl;
import com.cysavex.easyremotepro.databinding.CellProjectLayoutBindingSw600dpImpl;
import com.cysavex.easyremotepro.databinding.CustomItemParamsDialogBindingImpl;
import com.cysavex.easyremotepro.databinding.DialogAddElementBindingImpl;
import com.cysavex.easyremotepro.databinding.DialogAddElementBindingSw600dpImpl;
import com.cysavex.easyremotepro.databinding.DialogDevicesBindingImpl;
import com.cysavex.easyremotepro.databinding.DialogDevicesBindingSw600dpImpl;
import com.cysavex.easyremotepro.databinding.DialogLockFragmentBindingImpl;
import com.cysavex.easyremotepro.databinding.DialogLockFragmentBindingSw600dpImpl;
import com.cysavex.easyremotepro.databinding.DialogPageOptionsBindingImpl;
import com.cysavex.easyremotepro.databinding.DialogParamsElementBindingImpl;
import com.cysavex.easyremotepro.databinding.DialogParamsElementBindingSw600dpImpl;
import com.cysavex.easyremotepro.databinding.DialogResizeCellBindingImpl;
import com.cysavex.easyremotepro.databinding.FooterProjectLayoutBindingImpl;
import com.cysavex.easyremotepro.databinding.FooterProjectLayoutBindingSw600dpImpl;
import com.cysavex.easyremotepro.databinding.FragmentEditBindingImpl;
import com.cysavex.easyremotepro.databinding.FragmentGridBindingImpl;
import com.cysavex.easyremotepro.databinding.FragmentProjectsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is left free
   * to mean the layout is not handled here; any new constant must stay positive and distinct from
   * the others.
   */
  private static final int LAYOUT_ACTIVITYLIVE = 1;

  private static final int LAYOUT_BASEDIALOGFRAGMENT = 2;

  private static final int LAYOUT_CELLDEVICEHEADERLAYOUT = 3;

  private static final int LAYOUT_CELLDEVICELAYOUT = 4;

  private static final int LAYOUT_CELLEDITLAYOUT = 5;

  private static final int LAYOUT_CELLICONELEMENTLAYOUT = 6;

  private static final int LAYOUT_CELLPROJECTLAYOUT = 7;

  private static final int LAYOUT_CUSTOMITEMPARAMSDIALOG = 8;

  private static final int LAYOUT_DIALOGADDELEMENT = 9;

  private static final int LAYOUT_DIALOGDEVICES = 10;

  private static final int LAYOUT_DIALOGLOCKFRAGMENT = 11;

  private static final int LAYOUT_DIALOGPAGEOPTIONS = 12;

  private static final int LAYOUT_DIALOGPARAMSELEMENT = 13;

  private static final int LAYOUT_DIALOGRESIZECELL = 14;

  private static final int LAYOUT_FOOTERPROJECTLAYOUT = 15;

  private static final int LAYOUT_FRAGMENTEDIT = 16;

  private static final int LAYOUT_FRAGMENTGRID = 17;

  private static final int LAYOUT_FRAGMENTPROJECTS = 18;

  /**
   * Keyed by R.layout id and valued by the LAYOUT_ constants, sized for the 18 layouts put below;
   * a layout with a sw600dp version still appears once, because the two versions share one id and
   * are told apart later by tag.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

  static {
    // Each put pairs a layout resource with its local constant; a layout left out here makes both
    // getDataBinder overloads return null for it instead of building a binding.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.activity_live, LAYOUT_ACTIVITYLIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.base_dialog_fragment, LAYOUT_BASEDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.cell_device_header_layout, LAYOUT_CELLDEVICEHEADERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.cell_device_layout, LAYOUT_CELLDEVICELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.cell_edit_layout, LAYOUT_CELLEDITLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.cell_icon_element_layout, LAYOUT_CELLICONELEMENTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.cell_project_layout, LAYOUT_CELLPROJECTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.custom_item_params_dialog, LAYOUT_CUSTOMITEMPARAMSDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.dialog_add_element, LAYOUT_DIALOGADDELEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.dialog_devices, LAYOUT_DIALOGDEVICES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.dialog_lock_fragment, LAYOUT_DIALOGLOCKFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.dialog_page_options, LAYOUT_DIALOGPAGEOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.dialog_params_element, LAYOUT_DIALOGPARAMSELEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.dialog_resize_cell, LAYOUT_DIALOGRESIZECELL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.footer_project_layout, LAYOUT_FOOTERPROJECTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.fragment_edit, LAYOUT_FRAGMENTEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.fragment_grid, LAYOUT_FRAGMENTGRID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysavex.easyremotepro.R.layout.fragment_projects, LAYOUT_FRAGMENTPROJECTS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId comes back as 0 here, fails the positive check and falls through to the
    // final return null without reading the tag.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout with an untagged root view is an error, not a null result, so callers learn
      // of it at once.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: layoutId R.layout.dialog_devices looks up to 10, so case LAYOUT_DIALOGDEVICES
      // runs; tag "layout-sw600dp/dialog_devices_0" yields DialogDevicesBindingSw600dpImpl, tag
      // "layout/dialog_devices_0" yields DialogDevicesBindingImpl, and any other tag throws
      // IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLIVE: {
          if("layout/activity_live_0".equals(tag)) {
            return new ActivityLiveBindingImpl(component, view);
          }
          // The message carries the received tag, which shows which tag string the inflated view
          // held when it matched none of the expected ones.
          throw new IllegalArgumentException("The tag for activity_live is invalid. Received: " + tag);
        }
        case  LAYOUT_BASEDIALOGFRAGMENT: {
          if("layout/base_dialog_fragment_0".equals(tag)) {
            return new BaseDialogFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for base_dialog_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLDEVICEHEADERLAYOUT: {
          if("layout/cell_device_header_layout_0".equals(tag)) {
            return new CellDeviceHeaderLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_device_header_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLDEVICELAYOUT: {
          if("layout/cell_device_layout_0".equals(tag)) {
            return new CellDeviceLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_device_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLEDITLAYOUT: {
          if("layout/cell_edit_layout_0".equals(tag)) {
            return new CellEditLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_edit_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLICONELEMENTLAYOUT: {
          if("layout/cell_icon_element_layout_0".equals(tag)) {
            return new CellIconElementLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_icon_element_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLPROJECTLAYOUT: {
          // Two tags are accepted for this layout, one per resource folder; the checks are exact
          // string matches, so the order of the two tests does not change which class is built.
          if("layout-sw600dp/cell_project_layout_0".equals(tag)) {
            return new CellProjectLayoutBindingSw600dpImpl(component, view);
          }
          if("layout/cell_project_layout_0".equals(tag)) {
            return new CellProjectLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_project_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMITEMPARAMSDIALOG: {
          if("layout/custom_item_params_dialog_0".equals(tag)) {
            return new CustomItemParamsDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_item_params_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGADDELEMENT: {
          if("layout-sw600dp/dialog_add_element_0".equals(tag)) {
            return new DialogAddElementBindingSw600dpImpl(component, view);
          }
          if("layout/dialog_add_element_0".equals(tag)) {
            return new DialogAddElementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_add_element is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGDEVICES: {
          if("layout-sw600dp/dialog_devices_0".equals(tag)) {
            return new DialogDevicesBindingSw600dpImpl(component, view);
          }
          if("layout/dialog_devices_0".equals(tag)) {
            return new DialogDevicesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_devices is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGLOCKFRAGMENT: {
          if("layout-sw600dp/dialog_lock_fragment_0".equals(tag)) {
            return new DialogLockFragmentBindingSw600dpImpl(component, view);
          }
          if("layout/dialog_lock_fragment_0".equals(tag)) {
            return new DialogLockFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_lock_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPAGEOPTIONS: {
          if("layout/dialog_page_options_0".equals(tag)) {
            return new DialogPageOptionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_page_options is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPARAMSELEMENT: {
          // Here the plain layout tag is tested before the sw600dp one; since each test is an
          // exact match on distinct strings, the result is the same as in the cases that test
          // sw600dp first.
          if("layout/dialog_params_element_0".equals(tag)) {
            return new DialogParamsElementBindingImpl(component, view);
          }
          if("layout-sw600dp/dialog_params_element_0".equals(tag)) {
            return new DialogParamsElementBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_params_element is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGRESIZECELL: {
          if("layout/dialog_resize_cell_0".equals(tag)) {
            return new DialogResizeCellBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_resize_cell is invalid. Received: " + tag);
        }
        case  LAYOUT_FOOTERPROJECTLAYOUT: {
          if("layout/footer_project_layout_0".equals(tag)) {
            return new FooterProjectLayoutBindingImpl(component, view);
          }
          if("layout-sw600dp/footer_project_layout_0".equals(tag)) {
            return new FooterProjectLayoutBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for footer_project_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDIT: {
          if("layout/fragment_edit_0".equals(tag)) {
            return new FragmentEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGRID: {
          if("layout/fragment_grid_0".equals(tag)) {
            return new FragmentGridBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_grid is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROJECTS: {
          if("layout/fragment_projects_0".equals(tag)) {
            return new FragmentProjectsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_projects is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP; every known case above
    // either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which keeps views[0] below from being
    // read on an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout an untagged first view throws; otherwise no binding is built here and the
    // call ends with null for every layout id.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value as a tag that is not in the table, so callers test for
    // 0 rather than catching an exception.
    if(tag == null) {
      return 0;
    }
    // Both "layout/dialog_devices_0" and "layout-sw600dp/dialog_devices_0" resolve to
    // R.layout.dialog_devices, so the folder part is dropped on the way back to an id; an unknown
    // tag gives null from HashMap.get and is turned into 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for an id outside 0 to 5, and that null is returned as is; for
    // example 3 gives "handler" and 0 gives "_all".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds one entry, the base-adapters mapper from the data binding library, so its
    // capacity is set to 1.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so its table is built the first time convertBrIdToString reads sKeys,
   * not when DataBinderMapperImpl is loaded; its keys and names must stay equal to the constants
   * in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      // The six puts mirror BR one for one, from _all at 0 to viewModel at 5; an id added to BR
      // without a put here makes convertBrIdToString return null for it.
      sKeys.put(0, "_all");
      sKeys.put(1, "adapter");
      sKeys.put(2, "device");
      sKeys.put(3, "handler");
      sKeys.put(4, "headerTitle");
      sKeys.put(5, "viewModel");
    }
  }

  /**
   * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag instead of id, and built lazily on the
   * first getLayoutId call for the same reason as InnerBrLookup.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds 24 tags over 18 layouts, since each of the six sw600dp versions adds a second tag
     * pointing at the same R.layout id; an initial capacity of 24 becomes a table of 32 whose 0.75
     * load threshold is 24, so all entries fit without a resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(24);

    static {
      // Every tag string here must match the one tested in getDataBinder for the same layout, or
      // getLayoutId and getDataBinder will disagree on which tags belong to which layout.
      sKeys.put("layout/activity_live_0", com.cysavex.easyremotepro.R.layout.activity_live);
      sKeys.put("layout/base_dialog_fragment_0", com.cysavex.easyremotepro.R.layout.base_dialog_fragment);
      sKeys.put("layout/cell_device_header_layout_0", com.cysavex.easyremotepro.R.layout.cell_device_header_layout);
      sKeys.put("layout/cell_device_layout_0", com.cysavex.easyremotepro.R.layout.cell_device_layout);
      sKeys.put("layout/cell_edit_layout_0", com.cysavex.easyremotepro.R.layout.cell_edit_layout);
      sKeys.put("layout/cell_icon_element_layout_0", com.cysavex.easyremotepro.R.layout.cell_icon_element_layout);
      sKeys.put("layout-sw600dp/cell_project_layout_0", com.cysavex.easyremotepro.R.layout.cell_project_layout);
      sKeys.put("layout/cell_project_layout_0", com.cysavex.easyremotepro.R.layout.cell_project_layout);
      sKeys.put("layout/custom_item_params_dialog_0", com.cysavex.easyremotepro.R.layout.custom_item_params_dialog);
      sKeys.put("layout-sw600dp/dialog_add_element_0", com.cysavex.easyremotepro.R.layout.dialog_add_element);
      sKeys.put("layout/dialog_add_element_0", com.cysavex.easyremotepro.R.layout.dialog_add_element);
      sKeys.put("layout-sw600dp/dialog_devices_0", com.cysavex.easyremotepro.R.layout.dialog_devices);
      sKeys.put("layout/dialog_devices_0", com.cysavex.easyremotepro.R.layout.dialog_devices);
      sKeys.put("layout-sw600dp/dialog_lock_fragment_0", com.cysavex.easyremotepro.R.layout.dialog_lock_fragment);
      sKeys.put("layout/dialog_lock_fragment_0", com.cysavex.easyremotepro.R.layout.dialog_lock_fragment);
      sKeys.put("layout/dialog_page_options_0", com.cysavex.easyremotepro.R.layout.dialog_page_options);
      sKeys.put("layout/dialog_params_element_0", com.cysavex.easyremotepro.R.layout.dialog_params_element);
      sKeys.put("layout-sw600dp/dialog_params_element_0", com.cysavex.easyremotepro.R.layout.dialog_params_element);
      sKeys.put("layout/dialog_resize_cell_0", com.cysavex.easyremotepro.R.layout.dialog_resize_cell);
      sKeys.put("layout/footer_project_layout_0", com.cysavex.easyremotepro.R.layout.footer_project_layout);
      sKeys.put("layout-sw600dp/footer_project_layout_0", com.cysavex.easyremotepro.R.layout.footer_project_layout);
      sKeys.put("layout/fragment_edit_0", com.cysavex.easyremotepro.R.layout.fragment_edit);
      sKeys.put("layout/fragment_grid_0", com.cysavex.easyremotepro.R.layout.fragment_grid);
      sKeys.put("layout/fragment_projects_0", com.cysavex.easyremotepro.R.layout.fragment_projects);
    }
  }
}
