/*
 * The internal position is always the origin: the passed PointF is set to zero and returned.
 */
package com.gartaro.mobileappkit.widget

import android.graphics.PointF

class OriginBeam : I2DDrawableFixture.I2DDrawableBeam {
    override fun getInternalPositionF(targetPositionF: PointF): PointF =
        targetPositionF.apply {
            targetPositionF.x = 0f
            targetPositionF.y = 0f
        }
}
