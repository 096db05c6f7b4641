package com.gartaro.mobileappkit.template

import com.gartaro.mobileappkit.mvp.APresenter
import com.gartaro.mobileappkit.mvp.AViewContract

/**
 * Class for implementing the presenter of the Model-View-Presenter pattern
 */
abstract class ATemplatePresenter<VC : AViewContract<*>>(viewContract: VC) : APresenter<VC>(viewContract)
