package app.remote

import com.google.gson.JsonParseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class RemoteJsonParserTest {
    @Test
    fun keysIgnoreCaseNullIsMissingAndAnObjectIsAOneElementList() {
        val items = RemoteJsonParser.parseList("""{"clienteid": 7, "TITULOPLAYER": null}""")
        assertEquals(1, items.size)
        assertEquals(7, RemoteJsonParser.getInt(items[0], "ClienteID"))
        assertNull(RemoteJsonParser.findValue(items[0], "TituloPlayer"))
        assertEquals("padrão", RemoteJsonParser.getString(items[0], "TituloPlayer", "padrão"))
    }

    @Test
    fun booleanSpellings() {
        val node = RemoteJsonParser.parseList("""[{"a":"","b":"0","c":"FALSE","d":false,"e":"1","f":"True","g":true,"h":"sim"}]""")[0]
        assertEquals(
            listOf(false, false, false, false, true, true, true, false),
            "abcdefgx".map { RemoteJsonParser.getBoolean(node, it.toString()) }
        )
        val invalid = assertThrows(IllegalStateException::class.java) { RemoteJsonParser.getBoolean(node, "h") }
        assertEquals("Booleano inválido: h", invalid.message)
    }

    @Test
    fun tracksBlankMediaAndDocumentShapes() {
        val json = """[{"ProgramacaoID":3,"MidiaID":9,"Midia":"a.mp3","Ordem":2,"tamanho":5000000000},{"MidiaID":8,"Midia":"b.mp3"}]"""
        assertEquals(listOf(Track(0, 9, 2, 5_000_000_000L, "a.mp3"), Track(0, 8, 0, 0L, "b.mp3")), RemoteJsonParser.parseTracks(json, true))
        assertEquals(3, RemoteJsonParser.parseTracks(json, false)[0].programId)
        assertThrows(IllegalArgumentException::class.java) { RemoteJsonParser.parseTracks("""[{"MidiaID":1,"Midia":" "}]""", false) }
        assertThrows(JsonParseException::class.java) { RemoteJsonParser.parseList("[] {}") }
        assertThrows(IllegalArgumentException::class.java) { RemoteJsonParser.parseList("null") }
        assertThrows(IllegalStateException::class.java) { RemoteJsonParser.parseList("5") }
    }
}
