/*
 * Tests the app's generated binding classes. It inflates the worklist layout and checks that the
 * binding is attached to its root and that its fields are the same views findViewById returns. It
 * also sets the scan layout as a content view and checks its includes, the nested ones as well.
 * Last, it runs the pending bindings with no lifecycle owner.
 */
package com.obbebex.hermionedroid_ce;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBindingImpl;
import com.obbebex.hermionedroid_ce.databinding.ActivityWorklistBinding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's layouts bound through its generated binding classes and the 1.3.1 runtime. */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    /**
     * A plain Activity, set up by Robolectric, supplies the context and window for both layouts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void worklistLayoutBindsItsViews() {
        ActivityWorklistBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity),
                R.layout.activity_worklist, null, false);
        View root = binding.getRoot();
        // getBinding finds the binding that was attached to the root view.
        assertSame(binding, DataBindingUtil.getBinding(root));
        // assertSame checks that each field is the very view instance in the tree, not just an
        // equal one.
        assertSame(root.findViewById(R.id.d_list), binding.dList);
        assertSame(root.findViewById(R.id.edt_search), binding.edtSearch);
        assertSame(root.findViewById(R.id.btn_update), binding.btnUpdate);
        assertSame(root.findViewById(R.id.txt_startdate), binding.txtStartdate);
    }

    @Test
    public void scanLayoutBindsItsNestedIncludes() {
        ActivityPlayTestBinding binding = DataBindingUtil.setContentView(activity, R.layout.activity_play_test);
        // The generated Impl class is what the layout's binding resolves to.
        assertTrue(binding instanceof ActivityPlayTestBindingImpl);
        assertNotNull(binding.lyLeftpan);
        assertNotNull(binding.lyDiaginfo);
        // the includes inside the included left panel are bound too
        assertNotNull(binding.lyLeftpan.lyTgc);
        assertNotNull(binding.lyLeftpan.lyMesure);
        // setContentView places the binding's root as the first child of the content frame.
        assertSame(binding.getRoot(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity.findViewById(R.id.image_ly), binding.imageLy);
        // Runs any pending bindings with no lifecycle owner; the test passes if this completes
        // without throwing.
        binding.setLifecycleOwner(null);
        binding.executePendingBindings();
    }
}
