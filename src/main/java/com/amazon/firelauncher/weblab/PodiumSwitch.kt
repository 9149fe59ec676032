/*
 * Decides whether Podium cards may be shown and supplies the matching weblab descriptor and
 * card-filtering strategy. isPodiumEligible chains four checks: US marketplace, en-US locale, an
 * installed Podium package at or above PODIUM_APK_VERSION, and a non-C weblab treatment. The
 * checks short-circuit in that order. As a result, the weblab trigger is recorded only for devices
 * that pass the first three. Instances come from getInstance through a SingletonHolder.
 */
package com.amazon.firelauncher.weblab

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.amazon.firecard.deviceclient.SingletonHolder
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.weblab.Weblab
import com.amazon.firecard.utility.weblab.Weblab.Treatment
import com.amazon.firecard.utility.weblab.WeblabController
import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.channels.filters.ProducerFilter
import com.amazon.firelauncher.channels.filters.WeblabCardFilteringStrategy

class PodiumSwitch(applicationContext: Context) {
    val applicationContext: Context = applicationContext

    /**
     * Declared nullable, yet the cast is non-null, so a context that is not a LauncherApp throws
     * here rather than yielding null.
     */
    private val weblabController: WeblabController? = (applicationContext as LauncherApp).weblabController

    /**
     * Checks whether Podium cards can be built for the given marketplace and locale.
     */
    fun isPodiumEligible(marketplaceId: String?, locale: String): Boolean {
        // The weblab check is deliberately last so that ineligible devices never record a trigger.
        return isMarketplaceSupported(marketplaceId)
                && isLocaleSupported(locale)
                && isPodiumVersionSupported() &&
                isPodiumWeblabEnabled()
    }

    private fun isMarketplaceSupported(marketplaceId: String?): Boolean {
        // Calling equals on the constant makes a null marketplaceId simply return false.
        return MARKETPLACE_US.equals(marketplaceId)
    }

    private fun isLocaleSupported(locale: String): Boolean {
        return LOCALE_US_EN.equals(locale)
    }

    private fun isPodiumVersionSupported(): Boolean {
        return try {
            // A missing package throws NameNotFoundException, which is caught below and treated as
            // unsupported. Otherwise the long version code must be at least PODIUM_APK_VERSION.
            val packageInfo = applicationContext.packageManager.getPackageInfo("com.amazon.hedwig", 0)
            // Enforce a minimum Podium apk version code.
            packageInfo != null && packageInfo.longVersionCode >= PODIUM_APK_VERSION
        } catch (nametNotFoundException: PackageManager.NameNotFoundException) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Podium application not found: $nametNotFoundException")
            }
            false
        }
    }

    fun isPodiumWeblabEnabled(): Boolean {
        val weblabTreatment: Treatment? = weblabController?.getTreatmentAndRecordTrigger(
            PODIUM_WEBLAB
        )
        if (weblabTreatment != null && FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Podium Weblab is enabled with Treatment: $weblabTreatment")
        }
        // A null treatment, which is possible only with no controller, counts as disabled.
        // Reference inequality is the same as != here because treatments are enum constants.
        return weblabTreatment != null && Treatment.C !== weblabTreatment
    }

    companion object {
        const val PODIUM_APK_VERSION: Long = 2000000

        // The SingletonHolder instance for PodiumSwitch, used to obtain the singleton instance.
        private val SINGLETON_HOLDER: SingletonHolder<PodiumSwitch, Context> =
            SingletonHolder<PodiumSwitch, Context>(
                { applicationContext: Context ->
                    PodiumSwitch(applicationContext)
                }
            )

        const val IS_PODIUM_ELIGIBLE_FLAG: String = "IsPodiumEligible"
        private const val MARKETPLACE_US = "ATVPDKIKX0DER"

        private const val LOCALE_US_EN = "en-US"

        private val TAG: String = FireLog.getTag(PodiumSwitch::class.java)

        @JvmField
        val PODIUM_WEBLAB: Weblab = object : Weblab {

            override fun getName(): String {
                return "FIRELAUNCHER_PODIUM_911263"
            }

            override fun getDescription(): String {
                return "Launch Weblab to surface Podium (FireTV Channels) cards"
            }

            override fun getDefaultTreatment(): Weblab.Treatment {
                return Treatment.C
            }

            override fun getGate(): String? {
                return null
            }

            override fun getTreatmentCount(): Int {
                return 2
            }
        }

        @JvmStatic
        fun getInstance(applicationContext: Context): PodiumSwitch {
            return SINGLETON_HOLDER.getInstance(applicationContext)
        }

        /**
         * Attaches a ProducerFilter for the Podium package to treatment C of PODIUM_WEBLAB.
         */
        @JvmField
        val PODIUM_WEBLAB_FILTER_STRATEGY: WeblabCardFilteringStrategy = WeblabCardFilteringStrategy.builder(PODIUM_WEBLAB)
            .withFilterForTreatment(Treatment.C, ProducerFilter("com.amazon.hedwig"))
            .build()
    }
}
