/*
 * Inflates each listed data-binding layout under a themed Robolectric context and checks two
 * things: that DataBindingUtil hands back the generated class of the expected variant, and that
 * every View-typed field in that class and its superclasses (below ViewDataBinding) holds a view
 * after inflation. The same check runs twice, once with default resources and once under the
 * sw600dp qualifier. On the sw600dp run, the layouts named in tabletLayouts must produce the
 * Sw600dp class, and three named fields may stay null.
 */
package com.cysavex.easyremotepro.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.cysavex.easyremotepro.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The data-binding layouts are kept in processed form, so their root and binding_N tags must match
 * what the binding classes expect: each layout gives the binding class of its variant with every
 * view field found.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataBindingLayoutsTest {

    /**
     * Resource ids of every layout checked; their entry names are looked up at run time and used
     * in failure messages and in the tabletLayouts test.
     */
    private val layouts = intArrayOf(
        R.layout.activity_live, R.layout.base_dialog_fragment, R.layout.cell_device_header_layout,
        R.layout.cell_device_layout, R.layout.cell_edit_layout, R.layout.cell_icon_element_layout,
        R.layout.cell_project_layout, R.layout.custom_item_params_dialog, R.layout.dialog_add_element,
        R.layout.dialog_devices, R.layout.dialog_lock_fragment, R.layout.dialog_page_options,
        R.layout.dialog_params_element, R.layout.dialog_resize_cell, R.layout.footer_project_layout,
        R.layout.fragment_edit, R.layout.fragment_grid, R.layout.fragment_projects
    )

    /**
     * Entry names, not ids, so they can be compared with getResourceEntryName; membership only
     * matters when checkLayouts is called with tablet = true.
     */
    private val tabletLayouts = setOf(
        "cell_project_layout", "dialog_add_element", "dialog_devices", "dialog_lock_fragment",
        "dialog_params_element", "footer_project_layout"
    )

    /**
     * Fields whose names are in absentViews are skipped, so they may hold null; every other View
     * field of the binding must be non-null.
     */
    private fun checkLayouts(tablet: Boolean, absentViews: Set<String>) {
        // AppTheme is applied so that theme attributes referenced by the layouts resolve during
        // inflation.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val parent = FrameLayout(context)
        for (layout in layouts) {
            val name = context.resources.getResourceEntryName(layout)
            // The parent supplies layout params, but attachToRoot is false, so the views are never
            // added to it and the one FrameLayout can serve every layout.
            val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(context), layout, parent, false)
            // For example, dialog_devices on the tablet run must give a class ending in
            // BindingSw600dpImpl; fragment_edit gives BindingImpl on both runs.
            val variant = if (tablet && name in tabletLayouts) "BindingSw600dpImpl" else "BindingImpl"
            assertTrue("$name: ${binding.javaClass.simpleName}", binding.javaClass.simpleName.endsWith(variant))
            var type: Class<*> = binding.javaClass
            // Climbs from the concrete binding class through each superclass and stops before
            // ViewDataBinding, so fields declared at each of those levels are checked but
            // ViewDataBinding's own are not.
            while (type != ViewDataBinding::class.java) {
                type.declaredFields.filter { View::class.java.isAssignableFrom(it.type) && it.name !in absentViews }.forEach {
                    // declaredFields includes non-public fields, which need this before get() can
                    // read them.
                    it.isAccessible = true
                    assertNotNull("$name: ${it.name}", it.get(binding))
                }
                type = type.superclass
            }
        }
    }

    @Test
    fun phoneLayoutsMatchTheirBindings() = checkLayouts(false, emptySet())

    /**
     * Same layouts under sw600dp; these three binding fields are allowed to be null in this
     * configuration.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletLayoutsMatchTheirBindings() =
        checkLayouts(true, setOf("dialogDevicesActionBar", "dialogDevicesTvSave", "paramsDialogRlContainer"))
}
