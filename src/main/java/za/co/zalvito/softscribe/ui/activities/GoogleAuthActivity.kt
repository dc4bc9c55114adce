package za.co.zalvito.softscribe.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import za.co.zalvito.softscribe.zalvito.R

class GoogleAuthActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * To handle the Firebase authentication.
     */
    private var auth: FirebaseAuth? = null

    /**
     * Google sign in client.
     */
    private var googleSignInClient: GoogleSignInClient? = null

    /**
     * The request code for the google sign in activity.
     */
    private val signInRequestCode = 12345

    /**
     * Tag for logging.
     */
    var logTag = "G_AUTH"

    /**
     * "" means no photo, and startMainActivity then leaves out the "uri" extra.
     */
    private var photoUrl = ""

    /**
     * Start the sign in sequence.
     */
    private fun startSignIn() {
        val signInIntent: Intent = googleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, signInRequestCode)
    }

    /**
     * Called on completion of an activity.
     * @param requestCode Identify the action
     * @param resultCode Identify state
     * @param data The data coming back to this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //Received from Google Sign In.
        if(requestCode == signInRequestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; any other
                // exception is not caught here.
                val account = task.getResult(ApiException::class.java)
                // An account without a photo keeps "", so no "uri" is passed on.
                photoUrl = account?.photoUrl?.toString() ?: ""
                firebaseAuthWithGoogle(account!!)
            }
            catch (e : ApiException) {
                Log.w(logTag, "Google sign in failed", e)
                Crashlytics.log("Google sign in failed!")
                Crashlytics.logException(e)
            }
        }
    }

    /**
     * Handles onClick events from the views.
     * @param v the subject
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.sign_in_button -> startSignIn()
        }
    }

    /**
     * Create the components of this activity and determine authentication status.
     * @param savedInstanceState The state that was saved.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_auth)

        photoUrl = ""

        //Configure sign in with the web client id.
        val signInBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        signInBuilder.requestIdToken(getString(R.string.default_web_client_id))
        signInBuilder.requestEmail()
        val gso = signInBuilder.build()

        //Build a GoogleSignInClient with the options
        //specified by GSO
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        //set the onClick to the Google sign in button.
        val signInButton: SignInButton = findViewById(R.id.sign_in_button)
        signInButton.setOnClickListener(this)

        //Initialize firebase auth
        auth = FirebaseAuth.getInstance()
    }

    /**
     * Called at the start of the activity.
     */
    override fun onStart() {
        super.onStart()
        //Check if user is signed in (non null)
        //and update UI accordingly
        val currentUser = auth!!.currentUser

        startMainActivity(currentUser)
    }

    /**
     * Continue to MainActivity.
     */
    private fun startMainActivity(user: FirebaseUser?) {
        // With a null user nothing happens, so the sign-in screen stays up for another try.
        if(user != null) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("display_name", user.displayName)
            intent.putExtra("email", user.email)
            intent.putExtra("uid", user.uid)
            if(photoUrl != "") {
                intent.putExtra("uri", photoUrl)
            }
            startActivity(intent)
            // Finishing removes this screen from the back stack, so Back from MainActivity does
            // not return to sign-in.
            finish()
        }
    }

    /**
     * Check the Firebase token from Google sign in.
     * @param account the acccount sing in
     */
    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        Log.d(logTag, "firebaseAuthWithGoogle:" + account.id)

        // Only the ID token is used; the access token argument is null.
        val credential: AuthCredential = GoogleAuthProvider.getCredential(account.idToken, null)
        auth!!.signInWithCredential(credential)
            .addOnCompleteListener(this, object : OnCompleteListener<AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {
                    if(task.isSuccessful) {
                        Log.d(logTag, "signInWithCredential:success")
                        val user = auth!!.currentUser
                        startMainActivity(user)
                    }
                    else {
                        Log.w(logTag, "signInWithCredential:failure", task.exception)
                        // A failed sign-in leaves the user on this screen.
                        startMainActivity(null)
                    }
                }
            })
    }
}
