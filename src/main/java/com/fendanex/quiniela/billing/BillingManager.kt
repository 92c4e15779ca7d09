/*
 * Wraps Google Play Billing for one-time products (a premium unlock and three donation tiers) and
 * reports premium payments to a server. Building the object reads the cached premium flag from
 * preferences. initBillingClient then connects, loads product details into a map and checks
 * purchases the user already holds. premium() and donate() start the purchase flow from that map,
 * and Play sends results to onPurchasesUpdated, which passes purchased items to purchaseComplete.
 * mIsPremium, the stored preference and currentActivity are shared across these paths, and every
 * dialog is skipped while currentActivity is null.
 */
package com.fendanex.quiniela.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.fendanex.quiniela.R
import com.fendanex.quiniela.Tienda
import com.fendanex.quiniela.data.Data
import com.fendanex.quiniela.network.Net
import com.fendanex.quiniela.network.NetCallback
import com.fendanex.quiniela.network.NetStatus
import com.fendanex.utils.Authentication
import com.fendanex.utils.MyDialogs
import com.fendanex.utils.MyPreferences
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The instance registers itself as the client's PurchasesUpdatedListener, so purchase results come
 * back through onPurchasesUpdated below.
 */
class BillingManager(val context: Context, ) : PurchasesUpdatedListener {

    companion object {
        const val TAG = "BillingManager"
        const val SKU_PREMIUM_PRICE = "6,99 €"
        const val SKU_PREMIUM = "premium_nc"
        const val SKU_PREMIUM_LEGACY = "premium" // Solo para consultas de compras antiguas
        /**
         * SKU_DONATE and SKU_DONATE_TEXT each hold three entries in the same order, so an index
         * into one matches the same index in the other.
         */
        @JvmField var SKU_DONATE: Array<String> = arrayOf("donate_a", "donate_b", "donate_c")
        @JvmField val SKU_DONATE_TEXT: Array<String> =
            arrayOf("5 €", "10 €", "20 €")
        const val SKU_DONATE_A: String = "donate_a"
        const val SKU_DONATE_B: String = "donate_b"
        const val SKU_DONATE_C: String = "donate_c"
    }


    //
    // Dialogs y controles de los botones
    //
    var upgradeDialog: AlertDialog? = null
    /**
     * In-memory copy of the "isP" preference. It is seeded in init and set to true by
     * purchaseComplete and restorePurchases, and nothing here sets it back to false.
     */
    private var mIsPremium = false
    /**
     * Set by initBillingClient and cleared by disposeActivity. showProgress, showError and
     * launchBillingFlow do nothing while it is null.
     */
    var currentActivity: Activity? = null
    private val SKU_PREMIUM_PREF = "isP"
    /**
     * Holds the last SKU_PREMIUM purchase found by the startup query, so that an
     * ITEM_ALREADY_OWNED result can still complete it.
     */
    var pendingPurchase: Purchase? = null

    // Billing
    private val pendingPurchasesParams = PendingPurchasesParams
        .newBuilder()
        .enableOneTimeProducts()
        .build()
    /**
     * Built as soon as the object is constructed. Pending purchases are enabled for one-time
     * products, so a purchase can arrive in a state other than PURCHASED.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases(pendingPurchasesParams)
        .setListener(this)
        .build()

    // Details
    private val productDetails: MutableMap<String, ProductDetails> = mutableMapOf()
    /**
     * All five IDs are queried as INAPP products in loadProductDetails, so each one that Play
     * returns gets an entry in productDetails.
     */
    private val iapIDList: List<String> = listOf(
        SKU_PREMIUM_LEGACY,    // Versión antigua de la app
        SKU_PREMIUM,           // Versión nueva de la app
        SKU_DONATE_A,
        SKU_DONATE_B,
        SKU_DONATE_C,
    )

    /**
     * Reading the cached flag lets isPremium() answer before any billing connection exists.
     */
    init {
        mIsPremium = MyPreferences.getBoolean(context, SKU_PREMIUM_PREF, false)
        Log.d(TAG, "[BILLING] Last Known: User is ${if (mIsPremium) "PREMIUM" else "NOT PREMIUM"}")
    }

    /**
     * The activity is stored before connecting because the setup callbacks use it for dialogs.
     * startConnection is asynchronous, and nothing else here waits for it.
     */
    fun initBillingClient(activity: Activity) {
        currentActivity = activity
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    // Called only after an OK setup, so the isReady check inside
                    // loadProductDetails passes here.
                    loadProductDetails()

                    val queryParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                    // The query's result code is ignored, and the returned list is scanned as
                    // given.
                    billingClient.queryPurchasesAsync(queryParams) { _, purchases ->
                        println("[BILLING] Purchases found: ${purchases.size}")
                        for (purchase in purchases) {
                            println("[BILLING] Purchase found: ${purchase.products}, ${purchase.orderId}")
                            // Only purchases that list SKU_PREMIUM are handled. Legacy "premium"
                            // and donation purchases are logged and then skipped.
                            if (purchase.products.contains(SKU_PREMIUM)) {
                                // Stored before the state check, so pending and completed
                                // purchases alike are kept for a later ITEM_ALREADY_OWNED retry.
                                pendingPurchase = purchase
                                println("[BILLING] Purchase state: ${purchase.purchaseState}")
                                // Si la compra está verificada
                                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    // If mIsPremium is already true, purchaseComplete only
                                    // re-saves the flag and hides progress, with no server call
                                    // and no dialog.
                                    purchaseComplete(purchase.purchaseToken, true)
                                } else {
                                    // Si la compra no está verificada
                                    showError("Compra en proceso", "La compra se está procesando en Google Play, por favor vuelve a esta página en unos minutos para comprobar el proceso.")
                                    (currentActivity as? Tienda)?.disablePurchaseButton()
                                }
                            }
                        }
                    }
                } else MyDialogs.showMessage(
                    currentActivity, R.drawable.i_alert, "Error: ${billingResult.debugMessage}"
                )
            }

            // No reconnect is attempted here. The client stays disconnected until
            // initBillingClient is called again.
            override fun onBillingServiceDisconnected() {
                println("[BILLING] Billing Client disconnected")
            }
        })
    }

    /**
     * Asks the server whether this user has paid. The branch depends on the cached flag, but both
     * branches post the same request and use the same acceptance test.
     */
    fun restorePurchases(from: String, onStatus: (String) -> Unit) {
        showProgress()

        // A reply is accepted only when it is non-null, is not "IO Error", "NO_PAYMENT" or
        // "INVALID_CALL", is longer than 13 characters and contains ".AO-". For example,
        // "NO_PAYMENT" fails at the third check, and a 10-character reply fails the length check.
        if (!mIsPremium) {
            // Check status on Server
            getPurchasesFromServerAsync(from) { billingStatus ->
                if (billingStatus != null &&
                    billingStatus != "IO Error" &&
                    billingStatus != "NO_PAYMENT" &&
                    billingStatus != "INVALID_CALL" &&
                    billingStatus.length > 13 &&
                    billingStatus.contains(".AO-")) {
                    // The flag is set in memory and in preferences, so the premium state survives
                    // the restart that the message asks for.
                    mIsPremium = true
                    MyPreferences.setBoolean(context, SKU_PREMIUM_PREF, true)
                    hideProgress()
                    onStatus("Pago de PREMIUM encontrado. Cierra la app y vuelve a iniciarla")
                } else {
                    hideProgress()
                    onStatus("Pago de PREMIUM no encontrado.\n"+
                    "Contacta con info@support.example si crees que es un error"
                    )
                }
            }
        } else {
            // Update status on Server
            getPurchasesFromServerAsync(from) { billingStatus ->
                if (billingStatus != null &&
                    billingStatus != "IO Error" &&
                    billingStatus != "NO_PAYMENT" &&
                    billingStatus != "INVALID_CALL" &&
                    billingStatus.length > 13 &&
                    billingStatus.contains(".AO-")) {
                    onStatus("Pago de PREMIUM actualizado en servidor")
                } else {
                    onStatus("Pago de PREMIUM no encontrado en servidor")
                }
            }
            // This runs right after the request is posted, before the server replies. The dialog
            // therefore appears first, and onStatus fires later from the network callback.
            hideProgress()
            showError("Restaurar compras", "Ya tienes la versión PREMIUM")
        }
    }

    /**
     * Sends the caller's origin tag with device, account and build identifiers. onStatus receives
     * null when NetStatus.status is non-zero, and otherwise the raw response body, which may
     * itself be null.
     */
    private fun getPurchasesFromServerAsync(
        from: String,
        onStatus: (String?) -> Unit
    ) {
        val reqValues = mapOf(
            "from" to from,
            "aid" to Data.getAndroidId(),
            "userId" to Authentication.getUserId(),
            "email" to Authentication.getUserEmail(),
            "userName" to Authentication.getUserName(),
            "version" to Data.getAppVersionBuild()
        )

        println("[BILLING] Checking Server $reqValues")
        Net.getInstance().postAsync(
            "https://billing.example/q/billing_check.php",
            reqValues,
            object : NetCallback<String> {
                override fun callback(url: String, data: String?, status: NetStatus) {
                    println("[BILLING] Checked Server $data")
                    // Only status 0 passes the body on. Any other status becomes null, which
                    // restorePurchases treats as no payment found.
                    if (status.status != 0) {
                        onStatus(null)
                        return
                    } else {
                        onStatus(data)
                    }
                }
            }
        )
    }

    /**
     * Turns the callback-based consumeAsync into a suspend call. It resumes true only on an OK
     * response code and false for every other code, so it does not throw on a billing failure.
     */
    private suspend fun consumePurchase(purchaseToken: String): Boolean =
        suspendCancellableCoroutine { continuation ->
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

            billingClient.consumeAsync(consumeParams, ConsumeResponseListener { billingResult, outToken ->
                val respCode = billingResult.responseCode
                val debugMessage = billingResult.debugMessage

                if (respCode == BillingClient.BillingResponseCode.OK) {
                    println("[BILLING] Purchase consumed: $outToken - $debugMessage")
                    continuation.resume(true)
                } else {
                    println("[BILLING] Purchase error: $respCode - $debugMessage")
                    continuation.resume(false)
                }
            })
        }

    /**
     * The server record and thank-you dialog happen only on the first change from not-premium to
     * premium. Later calls just re-save the flag and hide progress. hasToShowError is only logged.
     */
    private fun purchaseComplete(purchaseToken: String, hasToShowError: Boolean) {
        println("[BILLING] Product purchase Acknowledged. Updating and closing")

        Log.d(TAG, "purchaseComplete: hasToShowError=$hasToShowError")
        if (!mIsPremium) {
            // The sku sent is always SKU_PREMIUM, whichever product the token came from.
            storePurchaseInServer(purchaseToken, System.currentTimeMillis(), SKU_PREMIUM)
            showError(
                "Compra realizada",
                "Gracias por tu compra de la versión PREMIUM\n" +
                        "Cierra la app y vuelve a iniciarla para activar los cambios"
            )
        }
        // Set after the check above, so the server store and dialog run at most once while the
        // flag stays true.
        mIsPremium = true
        MyPreferences.setBoolean(context, SKU_PREMIUM_PREF, true)

        hideProgress()
    }

    /**
     * A null ts becomes the current time in milliseconds. The server reply is only printed, so a
     * failed store is neither retried nor reported to the user.
     */
    fun storePurchaseInServer(purchaseToken: String, ts: Long?, sku: String) {
        val reqVals = mapOf(
            "aid" to Data.getAndroidId(),
            "purchaseToken" to purchaseToken,
            "userId" to Authentication.getUserId(),
            "ts" to (ts ?: System.currentTimeMillis()).toString(),
            "sku" to sku,
            "email" to Authentication.getUserEmail(),
            "userName" to Authentication.getUserName()
        )

        println("[BILLING] Storing to Server $reqVals")
        Net.getInstance().postAsync(
            "https://billing.example/q/billing.php",
            reqVals,
            object : NetCallback<String> {
                override fun callback(url: String, data: String?, status: NetStatus) {
                    println("[BILLING] Stored to Server $data")
                }
            }
        )
    }

    /**
     * Works only after loadProductDetails has filled the map. If premium details are missing, an
     * error shows and progress is hidden. If they exist, the progress dialog stays up until
     * onPurchasesUpdated or showError hides it.
     */
    fun premium() {
        // Compra Premium
        showProgress()

        Log.d(TAG, "[BILLING] Launching IAP PREMIUM")
        productDetails[SKU_PREMIUM]?.let { productDetails: ProductDetails ->
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // With no current activity, the flow is not launched. showProgress also showed nothing
            // in that case.
            currentActivity?.let { activity ->
                billingClient.launchBillingFlow(activity, billingFlowParams)
            }
        } ?: run {
            showError("Error", "No se ha podido encontrar el producto")
            hideProgress()
        }
    }

    fun donate(type: String) {
        // Compra Donativos
        showProgress()

        Log.d(TAG, "[BILLING] Launching IAP DONATE")
        // type is looked up directly as a product ID, so it must be one of the donate IDs that
        // loadProductDetails returned, or the error branch runs.
        productDetails[type]?.let { productDetails ->
            val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken ?: "")
                    .build()
            )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            currentActivity?.let { activity ->
                billingClient.launchBillingFlow(activity, billingFlowParams)
            }
        } ?: run {
            showError("Error", "No se ha podido encontrar el producto")
            hideProgress()
        }

    }


    /**
     * Each call builds a new non-cancelable dialog and replaces upgradeDialog, so hideProgress
     * dismisses only the most recent one.
     */
    fun showProgress() {
        // Muestra el estado de envío
        currentActivity?.let { activity ->
            activity.runOnUiThread {
                // Built inside runOnUiThread, so upgradeDialog is assigned some time after
                // showProgress returns.
                val builder = AlertDialog.Builder(activity)
                val progressBar = ProgressBar(activity)
                builder.setView(progressBar)
                builder.setCancelable(false)
                upgradeDialog = builder.create()
                upgradeDialog?.show()
            }
        }
    }

    /**
     * Does nothing when no dialog has been created or the current one is already dismissed.
     */
    fun hideProgress() {
        // Oculta el estado de envío
        upgradeDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Sends one query for every ID in iapIDList. If the client is not ready, it only logs, and the
     * map keeps whatever it held before.
     */
    private fun loadProductDetails() {
        // Obtiene los datos de los items
        if (billingClient.isReady) {
            val productList = iapIDList.map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            }

            val queryProductDetailsParams = QueryProductDetailsParams
                .newBuilder()
                .setProductList(productList)
                .build()
            billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsResponse ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    println("[BILLING] Items found: ${productDetailsResponse.productDetailsList.size}")
                    // Entries are keyed by productId. IDs that Play does not return never enter
                    // the map, and re-querying overwrites entries with the same ID.
                    productDetailsResponse.productDetailsList.forEach { productDetails ->
                        this.productDetails[productDetails.productId] = productDetails
                        println(
                            "[BILLING] Item: ${productDetails.productId}, ${productDetails.oneTimePurchaseOfferDetails?.formattedPrice}"
                        )
                    }
                } else {
                    println("[BILLING] Error connecting Google Play to get purchase items")
                }
            }
        } else println("[BILLING] Billing Client not ready")
    }


    /**
     * Branches on the response code: OK with a non-null list, user cancel, item already owned, and
     * everything else.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Las compras se han actualizado
        println("[BILLING] OnPurchases Updated")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                println("[BILLING] Purchase completed: ${purchase.purchaseToken}")
                println("[BILLING] Purchase state: ${purchase.purchaseState}")

                // Every purchase in the list marked PURCHASED goes to purchaseComplete, whatever
                // its product ID.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    hideProgress()
                    purchaseComplete(purchase.purchaseToken, true)
                } else {
                    // A non-PURCHASED state, such as pending, shows a wait message and disables
                    // the buy button when the activity is a Tienda.
                    showError("Compra en proceso", "La compra se está procesando en Google Play, por favor vuelve a esta página en unos minutos para comprobar el proceso.")
                    (currentActivity as? Tienda)?.disablePurchaseButton()
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            println("[BILLING] Billing was cancelled by the user")
            showError("Billing error", "Billing process cancelled")
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Reintenta validar la compra pendiente
            println("[BILLING] Item already owned. Retrying validation.")
            // Relies on pendingPurchase having been set by the startup query. When it is null,
            // this branch does nothing.
            pendingPurchase?.let {
                purchaseComplete(it.purchaseToken, false)
            }
        } else {
            // A blank debug message is replaced by a generic Spanish error text, so the dialog
            // never shows empty.
            val debugMessage = billingResult.debugMessage.ifBlank { "Error realizando la compra" }

            println("[BILLING] Billing error <$debugMessage>")
            // Muestra el error indicado en la respuesta
            this.showError("Error", debugMessage)
        }
    }

    /**
     * Progress is hidden first so the error is not covered by the spinner. The dialog is built on
     * the calling thread and shown on the UI thread, and the log line is written even when there
     * is no activity.
     */
    private fun showError(titulo: String, error: String) {
        hideProgress()

        currentActivity?.let { activity ->
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(titulo)
            builder.setMessage(error)
            builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            activity.runOnUiThread { builder.show() }
        }
        Log.d(TAG, "[BILLING] $titulo - $error")
    }

    /**
     * Returns the in-memory flag only and does not query Play or the server.
     */
    fun isPremium(): Boolean {
        return mIsPremium
    }

    /**
     * After this call, dialogs and purchase flows are skipped until initBillingClient supplies a
     * new activity.
     */
    fun disposeActivity() {
        currentActivity = null
    }

}
