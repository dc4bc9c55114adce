/*
 * Robolectric tests that write, read, change and delete one row through each of the app's four
 * DAOs. They use the same database instance the app itself gets. Another test checks that
 * observeAll emits again after an insert for two of the DAOs. roundTrip carries the shared steps,
 * and each test supplies only the DAO calls, a change and the fields to compare.
 */
package app.database.dao

import app.database.entity.ContactEntity
import app.database.entity.DocumentEntity
import app.database.entity.ScanEntity
import app.database.entity.TextEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.TestSupport
import za.co.zalvito.roomdatamodule.database.AppDatabase

/** The four DAOs through AppDatabase.getInstance, as the app reaches them. */
@RunWith(RobolectricTestRunner::class)
class DaoTest {
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        TestSupport.reset()
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())!!
    }

    /**
     * Inserts [row] and finds it with every field as written; changes it and stores that with
     * update; deletes it. [fields] lists all columns but the id.
     */
    private fun <T : Any> roundTrip(
        row: T, insert: (T) -> Unit, find: () -> T?, change: (T) -> Unit,
        update: (T) -> Unit, delete: (T) -> Unit, fields: (T) -> List<Any?>
    ) {
        insert(row)
        // Fields are compared rather than objects, which leaves out the id the database assigned.
        val stored = find()!!
        assertEquals(fields(row), fields(stored))
        // The change is made on the stored copy because it carries the row's database id, which
        // update and delete match on.
        change(stored)
        update(stored)
        assertEquals(fields(stored), fields(find()!!))
        delete(stored)
        // After the delete, the same lookup must find nothing.
        assertNull(find())
    }

    private fun scan(name: String) = ScanEntity().apply { this.name = name; image = byteArrayOf(1, 2, 3) }

    private fun contact() = ContactEntity().apply {
        // Every field gets a value other than its default, so a column that is dropped on write or
        // read shows up as a mismatch.
        uid = "uid-1"; clientId = 1; contactType = 2; email = "user@example.com"; fcmToken = "token"
        lastUpdated = "20200101000000000"; uuid = "client-uuid"; folder = "/data/client"
    }

    @Test
    fun scanDao() = db.imageDao.let { dao ->
        roundTrip(scan("a.jpg"), dao::insert, { dao.findByName("a.jpg") }, { it.documentId = 4; it.textId = 5 },
            { dao.update(it) }, dao::delete) { listOf(it.name, it.image.toList(), it.documentId, it.textId) }
    }

    @Test
    fun documentDao() = db.documentDao.let { dao ->
        val doc = DocumentEntity().apply { name = "a.jpg"; bounds = "[{\"box\":1}]"; scanId = 3; textId = 9 }
        roundTrip(doc, dao::insert, { dao.findByName("a.jpg") }, { it.bounds = "[]"; it.scanId = 7; it.textId = 8 },
            { dao.update(it) }, dao::delete) { listOf(it.name, it.bounds, it.scanId, it.textId) }
    }

    @Test
    fun textDao() = db.textDao.let { dao ->
        val text = TextEntity().apply { name = "a.jpg"; this.text = "Hello"; scanId = 3; documentId = 4 }
        roundTrip(text, dao::insert, { dao.findByName("a.jpg") }, { it.text = "Bye"; it.scanId = 6; it.documentId = 7 },
            { dao.update(it) }, dao::delete) { listOf(it.name, it.text, it.scanId, it.documentId) }
    }

    @Test
    fun contactDao() = db.contactDao.let { dao ->
        roundTrip(contact(), dao::insert, { dao.all.singleOrNull() }, { it.clientId = 51; it.fcmToken = "token-2"; it.uuid = "uuid-2" },
            { dao.update(it) }, dao::delete) {
            listOf(it.uid, it.clientId, it.contactType, it.email, it.fcmToken, it.lastUpdated, it.uuid, it.folder)
        }
    }

    @Test
    fun observeAllEmitsTheTableAgainAfterAnInsert() {
        val scans = mutableListOf<List<ScanEntity>>()
        val users = mutableListOf<List<ContactEntity>>()
        // observeForever keeps the LiveData active without a lifecycle owner, so its query runs at
        // once and again after every change.
        db.imageDao.observeAll().observeForever { scans += it }
        db.contactDao.observeAll().observeForever { users += it }
        TestSupport.waitFor { scans.isNotEmpty() && users.isNotEmpty() }
        // The sum is 0 only if both first emissions are empty lists.
        assertEquals(0, scans.last().size + users.last().size)

        db.imageDao.insert(scan("b.jpg"))
        db.contactDao.insert(contact())
        // Each insert invalidates only its own table. Checking last() lets the earlier empty
        // emissions be passed over.
        TestSupport.waitFor { scans.last().size == 1 && users.last().size == 1 }
        assertEquals("b.jpg", scans.last()[0].name)
        assertEquals("uid-1", users.last()[0].uid)
    }
}
