/*
 * Builds the app's whole navigation graph in Compose, with one composable that creates the
 * repositories and shares them across every destination. It tracks the signed-in Firebase user in
 * local state, which the Splash, Dashboard and Notifications routes read. Splash hands off to
 * Dashboard or Auth, and the Dashboard route checks the user again, showing sign-in in place when
 * nobody is signed in. Apart from the shared auth view model, each destination builds its own view
 * model with remember, so destinations do not share those instances. Back gestures and onBack
 * callbacks pop the back stack.
 */
package com.example.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.data.model.WebsitesConfig
import com.example.data.repository.AdminLogRepository
import com.example.data.repository.AppConfigRepository
import com.example.data.repository.NotificationRepository
import com.example.data.repository.PaymentRepository
import com.example.data.repository.UserRepository
import com.example.ui.admin.AdminConfigScreen
import com.example.ui.admin.AdminDashboardScreen
import com.example.ui.admin.AdminLogsScreen
import com.example.ui.admin.AdminPaymentsScreen
import com.example.ui.admin.AdminUsersScreen
import com.example.ui.admin.AdminViewModel
import com.example.ui.auth.AuthScreen
import com.example.ui.auth.AuthViewModel
import com.example.ui.dashboard.DashboardScreen
import com.example.ui.dashboard.DashboardViewModel
import com.example.ui.deposit.DepositScreen
import com.example.ui.deposit.DepositViewModel
import com.example.ui.device.DeviceInformationScreen
import com.example.ui.gadget.GadgetScreen
import com.example.ui.notifications.NotificationsScreen
import com.example.ui.profile.ProfileScreen
import com.example.ui.sensi.SensiActivationScreen
import com.example.ui.sensi.SensiDashboardScreen
import com.example.ui.sensi.SensiViewModel
import com.example.ui.splash.SplashScreen
import com.example.ui.support.SupportScreen
import com.example.ui.topup.TopUpScreen
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth

/**
 * Called with no argument, it creates its own controller via rememberNavController, so the back
 * stack survives recomposition of this function.
 */
@Composable
fun AppNavigation(
    navController: NavHostController = rememberNavController()
) {
    // The repositories are built from this context, so they take whichever context is current
    // where AppNavigation is composed.
    val context = LocalContext.current

    // Initialize repositories
    val userRepository = remember { UserRepository(context) }
    // remember with no key builds each repository once while AppNavigation stays composed;
    // recompositions reuse the same instances in every destination below.
    val appConfigRepository = remember { AppConfigRepository(context) }
    val paymentRepository = remember { PaymentRepository(context) }
    val notificationRepository = remember { NotificationRepository(context) }
    val adminLogRepository = remember { AdminLogRepository(context) }

    // Initialize ViewModels
    val authViewModel = remember { AuthViewModel(userRepository) }
    // Read with a delegate, so the Profile route recomposes whenever the auth view model emits a
    // new uiState.
    val authState by authViewModel.uiState.collectAsState()

    // Listen to firebase auth state
    var currentUser by remember { mutableStateOf(Firebase.auth.currentUser) }
    // The Unit key registers the listener once, for as long as AppNavigation is composed.
    DisposableEffect(Unit) {
        // Writing the Firebase user into mutable state means sign-in and sign-out recompose every
        // destination that reads currentUser.
        val listener = FirebaseAuth.AuthStateListener { auth ->
            currentUser = auth.currentUser
        }
        Firebase.auth.addAuthStateListener(listener)
        // Removing the listener on dispose stops it from writing into state that is no longer
        // composed.
        onDispose { Firebase.auth.removeAuthStateListener(listener) }
    }

    // Every launch begins at Splash, which decides where the user goes next.
    NavHost(
        navController = navController,
        startDestination = Screen.Splash.route
    ) {
        // Splash Screen
        composable(Screen.Splash.route) {
            // currentUser is read when SplashScreen invokes the callback, not when this route is
            // composed, so the latest listener value picks the target.
            SplashScreen(
                onNavigateToAuth = {
                    if (currentUser != null) {
                        navController.navigate(Screen.Dashboard.route) {
                            // Removing Splash inclusively means back from Dashboard or Auth does
                            // not return to the splash screen; the Auth branch does the same.
                            popUpTo(Screen.Splash.route) { inclusive = true }
                        }
                    } else {
                        navController.navigate(Screen.Auth.route) {
                            popUpTo(Screen.Splash.route) { inclusive = true }
                        }
                    }
                }
            )
        }

        // Auth Screen
        composable(Screen.Auth.route) {
            AuthScreen(
                viewModel = authViewModel,
                onNavigateToDashboard = {
                    navController.navigate(Screen.Dashboard.route) {
                        // Auth is popped inclusively, so back from Dashboard does not reopen the
                        // sign-in form.
                        popUpTo(Screen.Auth.route) { inclusive = true }
                    }
                }
            )
        }

        // Dashboard Screen
        composable(Screen.Dashboard.route) {
            // With no user, the Dashboard entry renders the shared AuthScreen in place instead of
            // navigating away.
            if (currentUser == null) {
                // Guard fallback
                AuthScreen(
                    viewModel = authViewModel,
                    // Dashboard is already the current entry, so signing in here must not push another.
                    onNavigateToDashboard = { navController.navigate(Screen.Dashboard.route) { launchSingleTop = true } }
                )
            } else {
                // Keyed on the uid, so signing in as a different account builds a fresh
                // DashboardViewModel, while recompositions for the same uid keep the existing one.
                val dashboardViewModel = remember(currentUser?.uid) {
                    DashboardViewModel(userRepository, appConfigRepository, notificationRepository)
                }

                // The deposit shortcut passes an amount of 0, which reaches DepositScreen as its
                // initialAmount.
                DashboardScreen(
                    viewModel = dashboardViewModel,
                    onNavigateToSensi = {
                        navController.navigate(Screen.SensiDashboard.route)
                    },
                    onNavigateToDeposit = {
                        navController.navigate(Screen.Deposit.withAmount(0))
                    },
                    onNavigateToTopUp = {
                        navController.navigate(Screen.TopUp.route)
                    },
                    onNavigateToGadget = {
                        navController.navigate(Screen.Gadget.route)
                    },
                    onNavigateToDeviceInfo = {
                        navController.navigate(Screen.DeviceInfo.route)
                    },
                    onNavigateToProfile = {
                        navController.navigate(Screen.Profile.route)
                    },
                    onNavigateToNotifications = {
                        navController.navigate(Screen.Notifications.route)
                    },
                    onNavigateToSupport = {
                        navController.navigate(Screen.Support.route)
                    },
                    onNavigateToAdmin = {
                        navController.navigate(Screen.AdminDashboard.route)
                    }
                )
            }
        }

        // Sensi Activation Screen
        composable(Screen.SensiActivation.route) {
            // Intercept back gestures
            BackHandler {
                // Pops only this entry, returning to whichever destination pushed it.
                navController.popBackStack()
            }

            // Kept apart from the SensiViewModel in the SensiDashboard route, so the two screens
            // never share state.
            val sensiViewModel = remember {
                SensiViewModel(userRepository, appConfigRepository, paymentRepository)
            }
            // The missing amount reported by the screen is carried into the Deposit route as its
            // amount argument.
            SensiActivationScreen(
                viewModel = sensiViewModel,
                onNavigateToDeposit = { missingAmount ->
                    navController.navigate(Screen.Deposit.withAmount(missingAmount))
                },
                onNavigateToDashboard = {
                    navController.popBackStack()
                },
                onNavigateToSensiDashboard = {
                    navController.navigate(Screen.SensiDashboard.route) {
                        // Only the activation entry and anything above it are removed; coming from
                        // SensiDashboard, the stack ends Dashboard, SensiDashboard,
                        // SensiDashboard.
                        popUpTo(Screen.SensiActivation.route) { inclusive = true }
                    }
                }
            )
        }

        // Deposit Screen
        composable(
            route = Screen.Deposit.route,
            arguments = listOf(navArgument("amount") {
                // Typed as an integer so the route segment is parsed into an Int.
                type = NavType.IntType
                // A route that omits the amount gets 0 here.
                defaultValue = 0
            })
        ) { backStackEntry ->
            BackHandler {
                navController.popBackStack()
            }

            // Gives the Deposit route's amount, for example 150 when opened through
            // Screen.Deposit.withAmount(150); the elvis covers a null arguments bundle, giving 0.
            val amount = backStackEntry.arguments?.getInt("amount") ?: 0
            // Not keyed on the amount, so it is built once when this Deposit entry is first
            // composed and kept while that entry stays composed.
            val depositViewModel = remember {
                DepositViewModel(userRepository, appConfigRepository, paymentRepository)
            }
            DepositScreen(
                viewModel = depositViewModel,
                initialAmount = amount,
                onBack = { navController.popBackStack() }
            )
        }

        // Sensi Dashboard Screen
        composable(Screen.SensiDashboard.route) {
            BackHandler {
                navController.popBackStack()
            }

            // A separate SensiViewModel from the activation route's, so changes made during
            // activation reach this screen only through the repositories.
            val sensiViewModel = remember {
                SensiViewModel(userRepository, appConfigRepository, paymentRepository)
            }
            SensiDashboardScreen(
                viewModel = sensiViewModel,
                onNavigateToActivation = {
                    navController.navigate(Screen.SensiActivation.route)
                },
                onBack = { navController.popBackStack() }
            )
        }

        // TopUp Portal Screen
        composable(Screen.TopUp.route) {
            BackHandler {
                navController.popBackStack()
            }

            // Until the repository emits, the default WebsitesConfig() supplies topupUrl, and each
            // later emission recomposes TopUpScreen with the new URL.
            val websitesConfig by appConfigRepository.observeWebsitesConfig().collectAsState(initial = WebsitesConfig())

            TopUpScreen(
                topupUrl = websitesConfig.topupUrl,
                onBack = { navController.popBackStack() }
            )
        }

        // Gadget Portal Screen
        composable(Screen.Gadget.route) {
            BackHandler {
                navController.popBackStack()
            }

            // Works like the TopUp route, except it reads gadgetUrl from the same observed config.
            val websitesConfig by appConfigRepository.observeWebsitesConfig().collectAsState(initial = WebsitesConfig())

            GadgetScreen(
                gadgetUrl = websitesConfig.gadgetUrl,
                onBack = { navController.popBackStack() }
            )
        }

        // Device Information Screen
        composable(Screen.DeviceInfo.route) {
            BackHandler {
                navController.popBackStack()
            }

            // Takes no repository or view model, only a back callback.
            DeviceInformationScreen(
                onBack = { navController.popBackStack() }
            )
        }

        // Profile Screen
        composable(Screen.Profile.route) {
            BackHandler {
                navController.popBackStack()
            }

            // The profile comes from the shared authViewModel state, so it reflects what that view
            // model last emitted.
            ProfileScreen(
                userProfile = authState.userProfile,
                userRepository = userRepository,
                authViewModel = authViewModel,
                onBack = { navController.popBackStack() },
                onNavigateToAuth = {
                    navController.navigate(Screen.Auth.route) {
                        // popUpTo(0) with inclusive clears the whole back stack, so Auth becomes
                        // the only entry and back from it leaves the app.
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }

        // Notifications Screen
        composable(Screen.Notifications.route) {
            BackHandler {
                navController.popBackStack()
            }

            // When no user is signed in, an empty uid is passed rather than null.
            NotificationsScreen(
                uid = currentUser?.uid ?: "",
                notificationRepository = notificationRepository,
                onBack = { navController.popBackStack() }
            )
        }

        // Support Screen
        composable(Screen.Support.route) {
            BackHandler {
                navController.popBackStack()
            }

            // Receives the repository directly rather than a view model.
            SupportScreen(
                appConfigRepository = appConfigRepository,
                onBack = { navController.popBackStack() }
            )
        }

        // Admin Dashboard Screen
        composable(Screen.AdminDashboard.route) {
            BackHandler {
                navController.popBackStack()
            }

            // Each admin destination builds its own AdminViewModel, so data loaded here is not
            // reused by the users, payments, config or logs screens.
            val adminViewModel = remember {
                AdminViewModel(userRepository, appConfigRepository, paymentRepository, adminLogRepository)
            }
            // Sub-screens are pushed on top of the admin dashboard, so their back actions return
            // here.
            AdminDashboardScreen(
                viewModel = adminViewModel,
                onNavigateToUsers = { navController.navigate(Screen.AdminUsers.route) },
                onNavigateToPayments = { navController.navigate(Screen.AdminPayments.route) },
                onNavigateToConfig = { navController.navigate(Screen.AdminConfig.route) },
                onNavigateToLogs = { navController.navigate(Screen.AdminLogs.route) },
                onBack = { navController.popBackStack() }
            )
        }

        // Admin Users Screen
        composable(Screen.AdminUsers.route) {
            BackHandler {
                navController.popBackStack()
            }

            // Built fresh when this entry is composed, separate from the dashboard's instance.
            val adminViewModel = remember {
                AdminViewModel(userRepository, appConfigRepository, paymentRepository, adminLogRepository)
            }
            AdminUsersScreen(
                viewModel = adminViewModel,
                onBack = { navController.popBackStack() }
            )
        }

        // Admin Payments Screen
        composable(Screen.AdminPayments.route) {
            BackHandler {
                navController.popBackStack()
            }

            // Its own instance again; payment data loaded elsewhere in admin is not shared.
            val adminViewModel = remember {
                AdminViewModel(userRepository, appConfigRepository, paymentRepository, adminLogRepository)
            }
            AdminPaymentsScreen(
                viewModel = adminViewModel,
                onBack = { navController.popBackStack() }
            )
        }

        // Admin Config Screen
        composable(Screen.AdminConfig.route) {
            BackHandler {
                navController.popBackStack()
            }

            // Its own instance, receiving the same four repositories as the other admin screens.
            val adminViewModel = remember {
                AdminViewModel(userRepository, appConfigRepository, paymentRepository, adminLogRepository)
            }
            AdminConfigScreen(
                viewModel = adminViewModel,
                onBack = { navController.popBackStack() }
            )
        }

        // Admin Logs Screen
        composable(Screen.AdminLogs.route) {
            BackHandler {
                navController.popBackStack()
            }

            // Its own instance, again built from the same four repositories.
            val adminViewModel = remember {
                AdminViewModel(userRepository, appConfigRepository, paymentRepository, adminLogRepository)
            }
            AdminLogsScreen(
                viewModel = adminViewModel,
                onBack = { navController.popBackStack() }
            )
        }
    }
}
