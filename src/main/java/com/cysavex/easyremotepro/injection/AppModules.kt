/*
 * Declares the Koin dependency graph: view models are built by the viewModel factory and get their
 * constructor arguments from the single-instance managers below, each resolved by type with get().
 */
package com.cysavex.easyremotepro.injection

import android.content.Context
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.cysavex.easyremotepro.ui.dialogs.LockViewModel
import com.cysavex.easyremotepro.ui.edit.EditViewModel
import com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementViewModel
import com.cysavex.easyremotepro.ui.edit.dialogs.ResizeCellViewModel
import com.cysavex.easyremotepro.ui.grid.GridViewModel
import com.cysavex.easyremotepro.ui.live.LiveViewModel
import com.cysavex.easyremotepro.ui.projects.ProjectsViewModel
import com.cysavex.easyremotepro.ui.splashScreen.SplashScreenViewModel
import com.cysavex.easyremotepro.utils.LSCloudManager
import com.cysavex.graphicsremotesdk.grid.GridManager
import com.cysavex.graphicsremotesdk.grid.GridManagerImpl
import com.cysavex.remotesdk.commands.CommandsManager
import com.cysavex.remotesdk.commands.CommandsManagerImpl
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.data.ProjectsManagerImpl
import com.cysavex.remotesdk.devices.DeviceManager
import com.cysavex.remotesdk.devices.DeviceManagerImpl
import com.cysavex.remotesdk.files.FilesManager
import com.cysavex.remotesdk.files.FilesManagerImpl
import org.koin.android.ext.koin.androidApplication
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModules = module {

    // Each get() is matched against the parameter's declared type, so every such type must be
    // registered once. A type that is missing fails only when the view model is first requested.
    viewModel { SplashScreenViewModel(get(), get(), get()) }
    viewModel { LockViewModel(get()) }
    viewModel { ProjectsViewModel(get(),get(),get(), get()) }
    viewModel { EditViewModel(get(),get(),get(),get(),get()) }
    viewModel { ResizeCellViewModel(get())}
    viewModel { LiveViewModel(get(),get(),get(),get())}
    viewModel { GridViewModel(get(), get(),get()) }
    viewModel { ParamsElementViewModel(get(), get()) }

    // The cast registers the instance under the interface type, which is the type get() asks for
    // in the constructors.
    single { FilesManagerImpl(androidApplication(), FilesManagerImpl.AppName.EASY_REMOTE_PRO) as FilesManager }
    single { GridManagerImpl(androidApplication()) as GridManager }

    single { ProjectsManagerImpl(get()) as ProjectsManager }

    single { DeviceManagerImpl() as DeviceManager }
    single { CommandsManagerImpl(get()) as CommandsManager }
    single { CloudAgent(get<Context>(), "1.3.10", true) }
    // A single is built on its first request and then shared by every consumer that injects it.
    single { LSCloudManager(get(), get(), get()) }
}
