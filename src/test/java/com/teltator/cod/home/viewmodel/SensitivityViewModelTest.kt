package com.teltator.cod.home.viewmodel

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import com.sun.net.httpserver.HttpServer
import com.teltator.cod.basesdk.PreferenceHelper
import com.teltator.cod.home.repo.SensitivityRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SensitivityViewModelTest {

    private val app = RuntimeEnvironment.getApplication()
    private val servers = ArrayList<HttpServer>()
    private var body = ""
    private var hits = 0

    @Before
    fun setUp() {
        // the selected id is kept in a static between view models; start each test with none read
        SensitivityViewModel::class.java.getDeclaredField("mSelectedId").apply { isAccessible = true }.set(null, "")
        SensitivityViewModel.sSelectedSensitivity = null
    }

    @After
    fun tearDown() {
        servers.forEach { it.stop(0) }
        System.clearProperty(SensitivityRepository.BASE_URL_PROPERTY)
    }

    /** Serves the current body at the list path and points the repository at it. */
    private fun serve(): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext(SensitivityRepository.LIST_PATH) { exchange ->
            hits++
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        servers.add(server)
        System.setProperty(SensitivityRepository.BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}")
        return server
    }

    private fun json(vararg ids: String) = ids.joinToString(",", """{"status":200,"data":[""", "]}") {
        """{"id":"$it","name":"n$it","demo":"","scope2x":1,"scope4x":2,"awm":3,"general":4,"redDot":5}"""
    }

    private fun load(vm: SensitivityViewModel): List<String> {
        vm.getSensitivityData()
        return await(vm)
    }

    /** Idles the main looper until the io thread's answer has been delivered; gives the loaded ids. */
    private fun await(vm: SensitivityViewModel): List<String> {
        repeat(200) {
            shadowOf(getMainLooper()).idle()
            if (vm.isLoadingData.value == false) {
                val list = vm.sensitivityList.value!!
                assertTrue(SensitivityViewModel.isDefaultSensitivity(list[0]))
                return list.drop(1).map { it.id }
            }
            Thread.sleep(25)
        }
        fail("still loading")
        throw IllegalStateException()
    }

    private fun connectivityChange() {
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun loadsFromServerThenCacheThenAssets() {
        val vm = SensitivityViewModel(app, app)
        body = json("a", "b")
        val server = serve()
        assertEquals(listOf("a", "b"), load(vm))

        // remote data is not refetched on a connectivity change
        connectivityChange()
        assertFalse(vm.isLoadingData.value!!)
        assertEquals(1, hits)

        // server gone: the last good answer from the cache
        server.stop(0)
        assertEquals(listOf("a", "b"), load(vm))

        // server gone and no cache: the bundled presets
        PreferenceHelper.getPreferences().putString(SensitivityRepository.CACHE_KEY, null)
        val assets = load(vm)
        assertEquals(listOf("preset_balanced", "preset_rush", "preset_sniper"), assets)

        // a malformed answer counts as no answer
        body = "not json"
        serve()
        assertEquals(assets, load(vm))

        // data from assets is refetched once the network comes back
        body = json("c")
        connectivityChange()
        assertEquals(listOf("c"), await(vm))
        assertEquals(3, hits)
    }

    @Test
    fun selectedIdRules() {
        val vm = SensitivityViewModel(app, app)
        serve()
        fun stored() = PreferenceHelper.getPreferences().getString("SENSITIVITY_SELECTED_ID_KEY", null)

        // none selected: the first loaded entry is chosen and stored
        body = json("a", "b")
        load(vm)
        assertEquals("a", stored())
        assertEquals("a", SensitivityViewModel.sSelectedSensitivity!!.id)

        // a selected id still listed is kept; with repeated ids the last entry wins
        vm.saveSelectedSensitivityId(vm.sensitivityList.value!![2], SensitivityViewModel.FROM_SENSITIVITY_DETAIL)
        body = """{"status":200,"data":[{"id":"x","name":"x","scope2x":1,"scope4x":1,"awm":1,"general":1,"redDot":1},""" +
            """{"id":"b","name":"first","scope2x":1,"scope4x":1,"awm":1,"general":1,"redDot":1},""" +
            """{"id":"b","name":"last","scope2x":1,"scope4x":1,"awm":1,"general":1,"redDot":1}]}"""
        load(vm)
        assertEquals("b", vm.getSelectedSensitivityId())
        assertEquals("last", SensitivityViewModel.sSelectedSensitivity!!.name)
        assertEquals(SensitivityViewModel.FROM_SENSITIVITY_DETAIL, SensitivityViewModel.sSelectedFrom)

        // a list holding only the default leaves the stored id alone
        body = json()
        assertEquals(emptyList<String>(), load(vm))
        assertEquals("b", stored())

        // a selected id no longer listed falls back to the first loaded entry
        body = json("c", "d")
        load(vm)
        assertEquals("c", stored())
        assertEquals(SensitivityViewModel.FROM_HOME_PAGE, SensitivityViewModel.sSelectedFrom)
    }
}
