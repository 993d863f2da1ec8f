/*
 * Maps layout resource ids and view tags to binding objects for thirteen layouts. getDataBinder
 * turns a resource id into a local number from 1 to 13 through INTERNAL_LAYOUT_ID_LOOKUP. It then
 * checks the root view's tag against the expected "layout/<name>_0" string and builds the matching
 * binding class. getLayoutId works the other way, from that tag string back to the resource id,
 * through InnerLayoutIdLookup, whose keys must stay identical to the tag strings tested in the
 * switch. convertBrIdToString resolves variable ids, and collectDependencies returns one further
 * mapper from the base adapters library.
 */
package com.obbebex.hermionedroid_ce;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.ActivityWorklistBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.LyButtonsBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.LyDiaginfo512BindingImpl;
import com.obbebex.hermionedroid_ce.databinding.LyDiaginfoBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.LyDopplerBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.LyLeftpanBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.LyMesureBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.LyPatientContentBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.LyPatientListBakBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.LyPatientListBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.LyTgcBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.LyWlLeftBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get yields 0 for a missing key, so 0 must stay
   * free to mean an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYPLAYTEST = 1;

  private static final int LAYOUT_ACTIVITYWORKLIST = 2;

  private static final int LAYOUT_LYBUTTONS = 3;

  private static final int LAYOUT_LYDIAGINFO = 4;

  private static final int LAYOUT_LYDIAGINFO512 = 5;

  private static final int LAYOUT_LYDOPPLER = 6;

  private static final int LAYOUT_LYLEFTPAN = 7;

  private static final int LAYOUT_LYMESURE = 8;

  private static final int LAYOUT_LYPATIENTCONTENT = 9;

  private static final int LAYOUT_LYPATIENTLIST = 10;

  private static final int LAYOUT_LYPATIENTLISTBAK = 11;

  private static final int LAYOUT_LYTGC = 12;

  private static final int LAYOUT_LYWLLEFT = 13;

  /**
   * Keyed by R.layout id; the capacity of 13 matches the thirteen entries put in the static block
   * below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // Each put links a layout resource id to its local case number; a layout missing here is
    // treated as unknown by both getDataBinder methods even if it has a switch case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_play_test, LAYOUT_ACTIVITYPLAYTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_worklist, LAYOUT_ACTIVITYWORKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ly_buttons, LAYOUT_LYBUTTONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ly_diaginfo, LAYOUT_LYDIAGINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ly_diaginfo_512, LAYOUT_LYDIAGINFO512);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ly_doppler, LAYOUT_LYDOPPLER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ly_leftpan, LAYOUT_LYLEFTPAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ly_mesure, LAYOUT_LYMESURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ly_patient_content, LAYOUT_LYPATIENTCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ly_patient_list, LAYOUT_LYPATIENTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ly_patient_list_bak, LAYOUT_LYPATIENTLISTBAK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ly_tgc, LAYOUT_LYTGC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ly_wl_left, LAYOUT_LYWLLEFT);
  }

  /**
   * Returns null when layoutId is not in the table. For a known layout, a null tag throws
   * RuntimeException and any tag other than the expected one throws IllegalArgumentException. For
   * example, R.layout.ly_tgc gives local number 12, and the view is accepted only if its tag is
   * "layout/ly_tgc_0".
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A result of 0 means layoutId was not registered, and control drops to the null return at the
    // end.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case calls String.equals on the tag object, so a tag that is not a String never
      // matches, even if its text looks right.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPLAYTEST: {
          if ("layout/activity_play_test_0".equals(tag)) {
            return new ActivityPlayTestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_play_test is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWORKLIST: {
          if ("layout/activity_worklist_0".equals(tag)) {
            return new ActivityWorklistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_worklist is invalid. Received: " + tag);
        }
        case  LAYOUT_LYBUTTONS: {
          if ("layout/ly_buttons_0".equals(tag)) {
            return new LyButtonsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ly_buttons is invalid. Received: " + tag);
        }
        case  LAYOUT_LYDIAGINFO: {
          if ("layout/ly_diaginfo_0".equals(tag)) {
            return new LyDiaginfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ly_diaginfo is invalid. Received: " + tag);
        }
        case  LAYOUT_LYDIAGINFO512: {
          if ("layout/ly_diaginfo_512_0".equals(tag)) {
            return new LyDiaginfo512BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ly_diaginfo_512 is invalid. Received: " + tag);
        }
        case  LAYOUT_LYDOPPLER: {
          if ("layout/ly_doppler_0".equals(tag)) {
            return new LyDopplerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ly_doppler is invalid. Received: " + tag);
        }
        case  LAYOUT_LYLEFTPAN: {
          if ("layout/ly_leftpan_0".equals(tag)) {
            return new LyLeftpanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ly_leftpan is invalid. Received: " + tag);
        }
        case  LAYOUT_LYMESURE: {
          if ("layout/ly_mesure_0".equals(tag)) {
            return new LyMesureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ly_mesure is invalid. Received: " + tag);
        }
        case  LAYOUT_LYPATIENTCONTENT: {
          if ("layout/ly_patient_content_0".equals(tag)) {
            return new LyPatientContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ly_patient_content is invalid. Received: " + tag);
        }
        case  LAYOUT_LYPATIENTLIST: {
          if ("layout/ly_patient_list_0".equals(tag)) {
            return new LyPatientListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ly_patient_list is invalid. Received: " + tag);
        }
        case  LAYOUT_LYPATIENTLISTBAK: {
          if ("layout/ly_patient_list_bak_0".equals(tag)) {
            return new LyPatientListBakBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ly_patient_list_bak is invalid. Received: " + tag);
        }
        case  LAYOUT_LYTGC: {
          if ("layout/ly_tgc_0".equals(tag)) {
            return new LyTgcBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ly_tgc is invalid. Received: " + tag);
        }
        case  LAYOUT_LYWLLEFT: {
          if ("layout/ly_wl_left_0".equals(tag)) {
            return new LyWlLeftBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ly_wl_left is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP, because every known case
    // either returns or throws.
    return null;
  }

  /**
   * For a multi-root view array only views[0] is inspected. A null or empty array gives null, and
   * a known layout whose first view lacks a tag throws. Every other path returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; views[1] onward are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Inverse of the tag check: for example, "layout/ly_tgc_0" yields R.layout.ly_tgc, while a null
   * or unknown tag yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, hence the explicit null test.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only id 0 is known; SparseArray.get returns null for any other id, and that null is passed
   * straight back.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a one-element list holding the base adapters library's mapper, built fresh on each
   * call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Being a nested class, its static block runs on first access of sKeys, not when the outer class
   * is initialized.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Id 0 matches BR._all, the only variable id defined.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Its keys must equal the tag strings tested in getDataBinder, or a tag accepted there would map
   * to 0 here.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      // Each value is the R.layout id also used as a key of INTERNAL_LAYOUT_ID_LOOKUP, so the two
      // tables cover the same thirteen layouts.
      sKeys.put("layout/activity_play_test_0", R.layout.activity_play_test);
      sKeys.put("layout/activity_worklist_0", R.layout.activity_worklist);
      sKeys.put("layout/ly_buttons_0", R.layout.ly_buttons);
      sKeys.put("layout/ly_diaginfo_0", R.layout.ly_diaginfo);
      sKeys.put("layout/ly_diaginfo_512_0", R.layout.ly_diaginfo_512);
      sKeys.put("layout/ly_doppler_0", R.layout.ly_doppler);
      sKeys.put("layout/ly_leftpan_0", R.layout.ly_leftpan);
      sKeys.put("layout/ly_mesure_0", R.layout.ly_mesure);
      sKeys.put("layout/ly_patient_content_0", R.layout.ly_patient_content);
      sKeys.put("layout/ly_patient_list_0", R.layout.ly_patient_list);
      sKeys.put("layout/ly_patient_list_bak_0", R.layout.ly_patient_list_bak);
      sKeys.put("layout/ly_tgc_0", R.layout.ly_tgc);
      sKeys.put("layout/ly_wl_left_0", R.layout.ly_wl_left);
    }
  }
}
