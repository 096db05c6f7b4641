/*
 * Hosts the projects screen: it sets the action bar title, places a ProjectsFragment in the
 * container and owns the options menu. The lock item opens a LockDialogFragment. Its title
 * switches between unlock and lock depending on whether the PROJECT_PWD_KEY preference is stored,
 * and this is checked each time the menu is prepared. Activity results are also passed to the
 * CloudAgent, which is resolved lazily from Koin's root scope the first time a result arrives.
 */
package com.cysavex.easyremotepro.ui.projects

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.base.BaseActivity
import com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment
import com.cysavex.easyremotepro.utils.PreferenceHelper
import org.koin.android.ext.android.getKoin

class ProjectsActivity : BaseActivity() {

    companion object {

        fun getIntent(context: Context): Intent {

            return Intent(context, ProjectsActivity::class.java)
        }
    }

    private var menu: Menu? = null

    private val cloudAgent: CloudAgent by lazy { getKoin()._scopeRegistry.rootScope.get<CloudAgent>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_projects)

        supportActionBar?.let {
            it.setTitle(getString(R.string.app_name_top_bar))
        }

        // The fragment is registered under the tag "ProjectsFragment", so it can be looked up by
        // that name.
        supportFragmentManager.beginTransaction().replace(R.id.projects_activity_fl_container, ProjectsFragment.newInstance(), "ProjectsFragment").commit()


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.project_lock) {
            LockDialogFragment.newInstance(false).show(supportFragmentManager, "LockDialogFragment")
        }
        // Every selection, the lock item included, still goes to the base class, which decides the
        // returned value.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.let {
            this.menu = menu
            it.inflate(R.menu.menu_projects, menu)
            return true
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Only whether the key is present matters, not its stored value.
        if (PreferenceHelper.defaultPrefs(this).getString("PROJECT_PWD_KEY", null) != null) {
            menu?.findItem(R.id.project_lock)?.setTitle(R.string.menu_projects_settings_unlock)
        } else {
            menu?.findItem(R.id.project_lock)?.setTitle(R.string.menu_projects_settings_lock)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result reaches the agent, whatever its request code, after the base handling.
        cloudAgent.onActivityResult(requestCode, resultCode, data)
    }
}
