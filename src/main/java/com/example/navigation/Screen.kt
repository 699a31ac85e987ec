/*
 * Defines every navigation destination as a singleton carrying its route string. Only Deposit's
 * route has an argument placeholder, and callers fill it with withAmount.
 */
package com.example.navigation

sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Auth : Screen("auth")
    object Dashboard : Screen("dashboard")
    object Gadget : Screen("gadget")
    object Deposit : Screen("deposit?amount={amount}") {
        /**
         * Builds a concrete route that matches the "{amount}" pattern above, for example
         * withAmount(500) gives "deposit?amount=500".
         */
        fun withAmount(amount: Int) = "deposit?amount=$amount"
    }
    object TopUp : Screen("topup")
    object Support : Screen("support")
    object Profile : Screen("profile")
    object Notifications : Screen("notifications")
    object SensiActivation : Screen("sensi_activation")
    object SensiDashboard : Screen("sensi_dashboard")
    object AdminDashboard : Screen("admin_dashboard")
    object AdminPayments : Screen("admin_payments")
    object AdminUsers : Screen("admin_users")
    object AdminConfig : Screen("admin_config")
    object AdminLogs : Screen("admin_logs")
    object DeviceInfo : Screen("device_info")
}
