/*
 * Talks to the OCR server for one session. registerAccount sends an auth message and stores the
 * returned client uuid and folder on the session. submitScan builds a similar message, writes the
 * scan image into the cache directory and hands both to uploadImage as a multipart request. The
 * OCR reply becomes document and text records, which a background thread inserts and cross-links
 * with the scan before a scan credit is spent. Progress is shown and hidden through broadcasts
 * whose action ends in progressId. context must be set before the listener methods run, and
 * consumptionHandler before an upload reply is stored.
 */
package app.ocr.net

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Toast
import app.billing.ConsumptionHandler
import app.broadcast.DelayedBroadcaster
import app.config.ServerConfig
import app.database.entity.ContactEntity
import app.database.entity.DocumentEntity
import app.database.entity.ScanEntity
import app.database.entity.TextEntity
import app.ocr.network.api.AuthApi
import app.ocr.network.api.DocumentApi
import app.ocr.network.client.RetrofitClient
import com.crashlytics.android.Crashlytics
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.RequestBody
import kotlin.io.FileAlreadyExistsException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import za.co.zalvito.ocrmodule.images.cloud.models.response.FullTextAnnotation
import za.co.zalvito.ocrmodule.images.cloud.models.response2.MessageWrapper
import za.co.zalvito.roomdatamodule.database.AppDatabase
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Each instance keeps a single progressId, so a second submitScan on the same instance replaces
 * the id that the earlier upload's callbacks read when they finish.
 */
class RegistrationManager(val session: ContactEntity?) : FileRequestBody.UploadListener {
    lateinit var consumptionHandler: ConsumptionHandler
    /**
     * Stays 0 until submitScan stores the caller's id.
     */
    private var progressId: Int = 0
    /**
     * This is assigned in submitScan and uploadImage. The listener methods catch the exception
     * raised when it is still unset, so their broadcast is then skipped.
     */
    lateinit var context: Context

    fun getProgressId(): Int{
        return progressId
    }

    /**
     * dbOps runs with the session after any HTTP response, 200 or not, but not when the call
     * itself fails. The callbacks use the context passed in here, not the field.
     */
    fun registerAccount(context : Context, dbOps : (Context, ContactEntity) -> Unit){
        val body = JSONObject()
        val headers = JSONObject()
        val meta = JSONObject()
        val msg = JSONObject()

        headers.put("email", session?.email)
        // The session's uid is what gets sent as the gauth-token.
        headers.put("gauth-token", session?.uid)
        meta.put("client", headers)
        msg.put("host-uuid", ServerConfig.buildServerAddress())
        msg.put("meta", meta)
        body.put("message", msg)

        // toString(2) pretty-prints with two-space indentation, and the resulting string is what
        // authenticate receives.
        val jsonBody = body.toString(2)
        val api = RetrofitClient.getInstance(ServerConfig.baseUrl).create(AuthApi::class.java)

        //Register this client with the server
        api.authenticate(jsonBody)
                .enqueue(object : Callback<MessageWrapper> {
                    override fun onResponse(call: Call<MessageWrapper>,
                                   response: Response<MessageWrapper>) {
                        // Only exactly 200 stores the returned client uuid and file path in
                        // session.uuid and session.folder.
                        if(response.code() == 200){
                            val reply = response.body()
                            session?.uuid = reply?.message?.clientUuid!!
                            session?.folder = reply?.message?.meta?.server?.filePath!!
                        }
                        else{
                            // ResponseReader turns the error body into the reason shown in the
                            // toast.
                            val reason = ResponseReader.readBody(response.errorBody()!!)
                            Toast.makeText(context, "Could not register: $reason", Toast.LENGTH_SHORT).show()
                        }

                        // The "first" flag in the Properties preferences goes from its default
                        // true to false on the first answered registration and is left alone
                        // afterwards.
                        val prefs = context.getSharedPreferences("Properties", Context.MODE_PRIVATE)
                        if(prefs.getBoolean("first", true)) {
                            val editor = prefs.edit()
                            editor.putBoolean("first", false)
                            editor.apply()
                        }

                        dbOps(context, session!!)
                    }

                    // A transport failure only shows a toast, so the session fields and dbOps are
                    // left untouched.
                    override fun onFailure(call: Call<MessageWrapper>, t: Throwable) {
                        Toast.makeText(context, "Call to register aborted: ${t.message}", Toast.LENGTH_LONG).show()
                    }
                })
    }

    @SuppressWarnings("ResultIgnored")
    fun submitScan(context: Context, scan : ScanEntity?, progressId : Int){
        this.progressId = progressId
        // The early exits below hide the progress through onSuccess, which broadcasts with it.
        this.context = context

        // The check reads session.clientId. At 0 or less the method toasts and returns before the
        // show broadcast, so there is nothing to hide.
        val credits = session!!.clientId!!
        if(credits <= 0){
            Toast.makeText(context, "Insufficient credits to process request.", Toast.LENGTH_LONG).show()
            return
        }

        // With progressId 7 this sends action za.co.zalvito.softscribe.showprogress.7 carrying
        // true. onSuccess and onError later send the same action with false.
        DelayedBroadcaster.sendBooleanBroadcast(context,
                Intent("za.co.zalvito.softscribe.showprogress.${this.progressId}"), true)

        val body = JSONObject()
        val headers = JSONObject()
        val meta = JSONObject()
        val msg = JSONObject()

        val jsonBody : String

        try{
            headers.put("email", session.email)
            headers.put("gauth-token", session.uid)
            meta.put("client", headers)
            msg.put("host-uuid", ServerConfig.buildServerAddress())
            // session.uuid holds the client uuid stored by registerAccount.
            msg.put("client-uuid", session.uuid)
            msg.put("meta", meta)
            body.put("message", msg)
            jsonBody = body.toString(2) //This will be used for the auth-request object
        }
        catch(ex : Exception){
            ex.printStackTrace()
            Crashlytics.log("Could not make request message!")
            Crashlytics.logException(ex)
            Toast.makeText(context, "Could not make request message.", Toast.LENGTH_SHORT).show()
            onSuccess(progressId)
            return
        }

        //Build required components
        val requestBody = HashMap<String, RequestBody>()
        // The auth JSON travels as the "auth-req" part, and uploadImage adds the image part to
        // this same map.
        val auth = TextBody.create(jsonBody)
        requestBody["auth-req"] = auth

        // The scan's name becomes the file name inside cacheDir, so scans with the same name reuse
        // and replace one file.
        val imageFile = scan!!.name
        val dir = context.cacheDir
        val file : File
        try{
            file = File(dir, imageFile)

            //Recreate the file if it already exists
            if(!createFileIfNeeded(context, file, true)){
                Toast.makeText(context, "Could not make image file.", Toast.LENGTH_SHORT).show()
                onSuccess(progressId)
                return
            }

            // use closes the stream whether the image is written, null or fails to write.
            FileOutputStream(file).use { fileStream ->
                val image = scan.image
                // A null image leaves an empty file, and the upload still goes ahead.
                if(image != null){
                    fileStream.write(image)
                    fileStream.flush()
                }
            }
        }
        catch(ex : IOException){
            ex.printStackTrace()
            Crashlytics.log("Could not make image file!")
            Crashlytics.logException(ex)
            Toast.makeText(context, "Could not make image file.", Toast.LENGTH_SHORT).show()
            onSuccess(progressId)
            return
        }

        //Now send the body content to the server
        uploadImage(context, requestBody, scan, file)
    }

    /**
     * Returns true only when createNewFile creates a new file. When the file already exists and
     * recursive is true, it is deleted and the call repeats, so a leftover file is replaced. With
     * recursive false, or when creation fails for a file that does not exist, the result is false.
     * An IOException is logged and also gives false.
     */
    private fun createFileIfNeeded(context : Context, file : File, recursive: Boolean) : Boolean{
        try{
            if(!file.createNewFile()){
                if(file.exists() && recursive){
                    file.delete()
                    return createFileIfNeeded(context, file, recursive)
                }
            }
            else
                return true

        }
        catch(ex : FileAlreadyExistsException){
            if(recursive){
                file.delete()
                return createFileIfNeeded(context, file, recursive)
            }
        }
        catch(ex : IOException){
            Crashlytics.log("Make file ultimate exception!")
            Crashlytics.logException(ex)
            ex.printStackTrace()
        }

        return false
    }

    private fun uploadImage(context : Context, requestBody : MutableMap<String, RequestBody>, scan: ScanEntity?, file : File){
        this.context = context

        //Now attach file to the body to be uploaded
        val imageBody = FileRequestBody(file, this, progressId)
        // If this key is used as a multipart part name inside name="...", its embedded quotes
        // close the name and add a filename attribute taken from the scan's name.
        requestBody["datafile\"; filename=\"${scan?.name}"] = imageBody

        //Make call
        val documentApi = RetrofitClient.getInstance(ServerConfig.baseUrl).create(DocumentApi::class.java)
        // The onSuccess call at the end of onResponse runs for every response, so the indicator
        // hides whether the reply is good, empty or an error. The insert thread may send the
        // hiding broadcast again once it has stored the results.
        documentApi.uploadDocumentText(requestBody).enqueue(object : Callback<FullTextAnnotation> {
            override fun onResponse(call: Call<FullTextAnnotation>?, response: Response<FullTextAnnotation>) {
                if(response.isSuccessful){
                    // A successful response with a null body stores nothing.
                    if(response.body() != null){
                        val document = DocumentEntity()
                        val text = TextEntity()

                        // Name and scanId are copied to both records only when present, otherwise
                        // the entities keep their default values.
                        val name : String? = scan?.name
                        if(name != null){
                            document.name = name
                            text.name = name
                        }

                        if(scan != null){
                            document.scanId = scan.id
                            text.scanId = scan.id
                        }
                        text.text = response.body()!!.text

                        //Store the pages as a JSON string in the database
                        val pages = response.body()!!.pages
                        // Jackson serialises the page list into the JSON string kept in
                        // document.bounds.
                        val om = ObjectMapper()
                        try{
                            // If serialising fails, bounds keeps its prior value and the
                            // document is still stored.
                            document.bounds = om.writeValueAsString(pages)
                        }
                        catch(ex : Exception){
                            ex.printStackTrace()
                            Toast.makeText(context, "Could not parse pages to json string", Toast.LENGTH_SHORT).show()
                            Crashlytics.log("Could not parse json pages to string!")
                            Crashlytics.logException(ex)
                        }

                        try{
                            // Looper.prepare throws if this thread already has a Looper, and the
                            // catch lets the callback go on either way.
                            Looper.prepare()
                        }catch(ex : Exception){
                            ex.printStackTrace()
                        }

                        //Store the results on a background thread and link the scan, document and text records
                        val insertThread = object : Runnable{
                            override fun run() {
                                try{
                                    Looper.prepare()
                                }catch(ex : Exception){
                                    ex.printStackTrace()
                                }

                                // The inserts run before the lookups below, so findByName can
                                // return these new rows.
                                AppDatabase.getInstance(context)?.documentDao?.insert(document)
                                AppDatabase.getInstance(context)?.textDao?.insert(text)
                                // Linking, spending a credit and the second hiding broadcast
                                // happen only when both the scan and its name are non-null.
                                if(scan != null && scan.name != null){
                                    // The records are found again by scan name to cross-link them:
                                    // the scan gets documentId and textId, the document's textId
                                    // holds the text id, and the text's documentId holds the document id.
                                    val documentEntity = AppDatabase.getInstance(context)?.documentDao?.findByName(scan.name!!)
                                    val textEntity = AppDatabase.getInstance(context)?.textDao?.findByName(scan.name!!)
                                    if(documentEntity != null)
                                        scan.documentId = documentEntity.id
                                    if(textEntity != null)
                                        scan.textId = textEntity.id
                                    if(textEntity != null && documentEntity != null)
                                        documentEntity.textId = textEntity.id
                                    if(documentEntity != null && textEntity != null)
                                        textEntity.documentId = documentEntity.id

                                    // The three updates write the cross-linked ids back to the
                                    // document, text and scan rows.
                                    AppDatabase.getInstance(context)?.documentDao?.update(documentEntity!!)
                                    AppDatabase.getInstance(context)?.textDao?.update(textEntity!!)
                                    AppDatabase.getInstance(context)?.imageDao?.update(scan)

                                    // spendScan runs only after the updates. consumptionHandler
                                    // must already be assigned, or this throws
                                    // UninitializedPropertyAccessException on the worker thread.
                                    consumptionHandler.spendScan()
                                    onSuccess(progressId)
                                }
                            }
                        }

                        // MAX_PRIORITY raises the worker's scheduling priority. The thread is
                        // started but never joined, so onResponse returns before the inserts
                        // finish.
                        val insertWorker = Thread(insertThread)
                        insertWorker.priority = Thread.MAX_PRIORITY
                        insertWorker.start()
                    }
                }
                else{
                    //Report the server's error body if there is one
                    if(response.errorBody() != null){
                        val reason = ResponseReader.readBody(response.errorBody()!!)
                        Toast.makeText(context, "Could not register: $reason", Toast.LENGTH_SHORT).show()
                    }
                    else{
                        Toast.makeText(context, "Could not register: Something went wrong", Toast.LENGTH_SHORT).show()
                    }
                }
                onSuccess(progressId)
            }

            // A network failure hides the indicator through onError and then shows the throwable's
            // message.
            override fun onFailure(call: Call<FullTextAnnotation>?, t: Throwable) {
                onError(t.localizedMessage, progressId)
                Toast.makeText(context, t.message, Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Sends false on the showprogress action for id, which undoes submitScan's true. For example,
     * id 7 targets za.co.zalvito.softscribe.showprogress.7.
     */
    override fun onSuccess(id : Int) {
        try{
            DelayedBroadcaster.sendBooleanBroadcast(context,
                Intent("za.co.zalvito.softscribe.showprogress.$id"), false)
        }
        catch(ex : Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Forwards value on the updateprogress action for id. For example, value 40 with id 7 sends
     * za.co.zalvito.softscribe.updateprogress.7 carrying 40.
     */
    override fun onProgress(value: Int, id : Int) {
        try{
            DelayedBroadcaster.sendIntBroadcast(context,
                Intent("za.co.zalvito.softscribe.updateprogress.$id"), value)
        }
        catch(ex : Exception){
            ex.printStackTrace()
        }
    }

    /**
     * message is not broadcast. The error path hides the indicator with the same false broadcast
     * that onSuccess sends.
     */
    override fun onError(message: String?, id : Int) {
        try{
           DelayedBroadcaster.sendBooleanBroadcast(context,
                Intent("za.co.zalvito.softscribe.showprogress.$id"), false)
       }
       catch(ex : Exception){
           ex.printStackTrace()
       }
    }
}
