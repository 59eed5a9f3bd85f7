// Stand-in for the outside servers the app talks to (tool feed and downloads, the app's own update feed, news,
// sign-in, organization invitations, remote services). Not the real services: a small HTTP server on loopback that
// answers from its own small data below, so the app's managers run their whole flow on this machine.
// Start: `java -cp <classpath> standin.StandInServerKt [port]` (port 0 = any free port; the chosen one is printed).
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A build of a stand-in tool: its archive holds a launcher that records how it was started. */
data class ToolBuild(val version: String, val build: String, val whatsNew: String)

/**
 * One tool in the feed; which optional field is set decides the shape of both its feed entry and
 * its archive: `license` and `online` are copied into the feed only when present, and a non-null
 * `intelliJPlatform` adds VM options, data, plugins and a log to the archive.
 */
data class Tool(
    val id: String,
    val name: String,
    val description: String,
    val builds: List<ToolBuild>,
    /** The licence terms a user accepts before installing the tool, where it has any. */
    val license: String? = null,
    /** The path on this server where an online tool runs; none for a tool that is downloaded. */
    val online: String? = null,
    /** The IDE platform build the tool is built on, where it is one: its archive ships VM options, data, plugins, logs. */
    val intelliJPlatform: String? = null,
)

/**
 * A person who can sign in; `/account/me` answers with exactly these three fields for the holder
 * of a valid token.
 */
data class User(val id: String, val name: String, val email: String)

/**
 * Order matters here: the news feed always proposes `TOOLS[1]`, so moving the notebook changes the
 * news item, and download names are `<id>-<build>`, so ids and builds together must stay unique
 * for `findBuild` to pick the right one.
 */
val TOOLS = listOf(
    Tool("editor", "Stand-in Editor", "A text editor that records its starts.", listOf(
        ToolBuild("1.0", "101.1", "<p>First build.</p>"),
        ToolBuild("1.1", "111.5", "<p>Faster start.</p>"),
        ToolBuild("1.2", "121.3", "<p>Projects open in tabs.</p><img src=\"/img/editor-1.2.png\"/>"),
    ), intelliJPlatform = "121"),
    Tool("notebook", "Stand-in Notebook", "A notebook that records its starts.", listOf(
        ToolBuild("2.0", "201.2", "<p>First build.</p>"),
        ToolBuild("2.1", "211.7", "<p>Cells run in order.</p>"),
    ), license = "<p>The stand-in notebook may be used for trying the app.</p>"),
    Tool("whiteboard", "Stand-in Whiteboard", "An online whiteboard, opened in the browser.", listOf(
        ToolBuild("3.0", "301.1", "<p>First build.</p>"),
    ), online = "/online/whiteboard"),
)

/** The app's own newer build that the update feed offers as a release. */
const val APP_UPDATE_VERSION = "9.9.0"

/** The app's own early-access build, newer still, that the update feed offers as well. */
const val APP_EAP_VERSION = "9.10.0"

/**
 * The first user is the fallback for sign-in when `login_hint` matches no email, so this list must
 * not be empty.
 */
val USERS = listOf(User("u1", "Alice Example", "alice@example.org"), User("u2", "Bob Example", "bob@example.org"))

/** Organization invitation codes and the machine config each one resolves to. */
val INVITATIONS = mapOf("welcome-team" to "Example Organization")

/** The certificate the organization's machine config asks the app to trust (self-signed, for "Example Organization"). */
val ORGANIZATION_CERTIFICATE = """
-----BEGIN CERTIFICATE-----
MIIBlTCCATugAwIBAgIUBE6zoSf6MENxn3oPZiJUI4GodaIwCgYIKoZIzj0EAwIw
HzEdMBsGA1UEAwwURXhhbXBsZSBPcmdhbml6YXRpb24wIBcNMjYxMjE1MDA0MjM4
WhgPMjEyNjExMjEwMDQyMzhaMB8xHTAbBgNVBAMMFEV4YW1wbGUgT3JnYW5pemF0
aW9uMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEMYYfxpf7CGXB3WkNuEgEq8Z+
CHmjB4UQU3RUBXhDV4J9AZxfp3c8cdgXS7zEV8lv8xliEYWvo4V8Lsd5pUWZ6KNT
MFEwHQYDVR0OBBYEFBk3ixfipIGS8r4JYZd/2sPavhkxMB8GA1UdIwQYMBaAFBk3
ixfipIGS8r4JYZd/2sPavhkxMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwID
SAAwRQIgSMIEnBbWQN2Ta/7n3wFoHiX282PC8PccbXoyRJ+V5l8CIQDU9pED9aEj
NxR5dMh4KfxdX6xTX84cXh4Owu5TUwYlVg==
-----END CERTIFICATE-----
""".trim()

/** Remote service instances by name and their repositories. */
val SERVICES = mapOf("team" to listOf("backend", "frontend"), "datalore" to emptyList())

/**
 * All routes share one context on "/", and `handle` dispatches them itself; port 0 lets the system
 * choose a free port, which `port` then reports.
 */
class StandInServer(port: Int = 0) {
    // Bound to the loopback address only, so nothing off this machine can reach it; a backlog of 0
    // asks for the system default.
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    // Sign-in codes handed out by `/account/login`; each is removed when it is exchanged at
    // `/account/token`, so a code works once.
    private val codes = ConcurrentHashMap<String, User>()
    // Access tokens and their users; nothing removes them, so every issued token stays valid until
    // the server stops.
    private val tokens = ConcurrentHashMap<String, User>()
    // Read from the bound address, so after starting on port 0 this gives the real port, not 0.
    val port: Int get() = server.address.port
    // Base of every absolute link the server writes into its answers (feed links, invitation
    // server URL, service URLs).
    val url: String get() = "http://127.0.0.1:$port"

    init {
        server.createContext("/") { exchange ->
            try {
                // Any exception from routing becomes a 500 whose body is the exception's text, so
                // a failed request still gets an answer.
                handle(exchange)
            } catch (e: Exception) {
                exchange.reply(500, e.toString().toByteArray(), "text/plain")
            }
        }
    }

    // Returns the server itself so `main` can start it and read `url` in one expression.
    fun start() = apply { server.start() }
    // A delay of 0 stops at once without waiting for exchanges still open.
    fun stop() = server.stop(0)

    // The first matching branch wins, so their order matters; for example "/tools/editor/docs" has
    // three segments but its middle one is not "download", so it falls through to the web-page
    // branch.
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        // Trimming first keeps empty segments away: "/tools/download/editor-121.3.zip" gives
        // ["tools", "download", "editor-121.3.zip"], while "/" gives a single empty segment.
        val parts = path.trim('/').split('/')
        when {
            path == "/tools/feed.json" -> exchange.json(toolFeed())
            parts.size == 3 && parts[0] == "tools" && parts[1] == "download" -> {
                // The ".zip" suffix is optional, since `removeSuffix` leaves the name as it is
                // when it is absent; an unknown name answers 404.
                val (tool, build) = findBuild(parts[2].removeSuffix(".zip")) ?: return exchange.notFound()
                // The archive is rebuilt on each download, and because `zip` fixes entry times it
                // has the same bytes, and so the same size, as the one measured for the feed.
                exchange.reply(200, toolArchive(tool, build), "application/zip")
            }
            // Each entry's `quality.order` is its position in the list, so the release gets 0 and
            // the early-access build gets 1.
            path == "/app/updates.json" -> exchange.json(buildJsonArray {
                // Each row is destructured by position through the list's component functions, so
                // the four strings must stay in the order version, notes, name, description.
                listOf(
                    listOf(APP_UPDATE_VERSION, "<p>Smaller window.</p><img src=\"/img/app-$APP_UPDATE_VERSION.png\"/>", "Release", "Tested builds."),
                    listOf(APP_EAP_VERSION, "<p>A window that remembers its place.</p>", "Early Access", "Builds before their release."),
                ).forEachIndexed { order, (version, notes, name, description) ->
                    add(buildJsonObject {
                        put("version", version)
                        put("whatsNew", "<h2>$version</h2>$notes")
                        // A path relative to this server, not a full URL, so a client has to
                        // resolve it against `url`.
                        put("download", "/app/download/$version.zip")
                        put("quality", buildJsonObject {
                            put("name", name)
                            put("description", description)
                            put("order", order)
                        })
                    })
                }
            })
            // Only the two offered versions download; any other name under "/app/download/"
            // reaches the final 404.
            parts.size == 3 && path.startsWith("/app/download/") && parts[2].removeSuffix(".zip") in listOf(APP_UPDATE_VERSION, APP_EAP_VERSION) ->
                exchange.reply(200, zip(mapOf("app/version.txt" to parts[2].removeSuffix(".zip").toByteArray())), "application/zip")
            path == "/news/feed.json" -> exchange.json(buildJsonObject {
                put("items", buildJsonArray {
                    add(buildJsonObject {
                        put("id", "news-notebook")
                        // The news item is built from whatever tool sits at index 1 and proposes
                        // installing it by id.
                        put("title", TOOLS[1].name)
                        put("html", "<p>${TOOLS[1].description}</p>")
                        put("proposeInstall", TOOLS[1].id)
                    })
                })
            })
            // Any name under "/img/" gets a 200 image whose colour follows from the name's hash,
            // so the same name always gives the same picture.
            parts.size == 2 && parts[0] == "img" -> exchange.reply(200, png(parts[1].hashCode()), "image/png")
            path == "/account/login" -> {
                // the browser step: the user picks who signs in; the code goes back to the app's redirect address
                val user = USERS.firstOrNull { it.email == query["login_hint"] } ?: USERS.first()
                val code = UUID.randomUUID().toString()
                codes[code] = user
                val redirect = query["redirect_uri"] ?: return exchange.reply(400, "no redirect_uri".toByteArray(), "text/plain")
                val separator = if ('?' in redirect) '&' else '?'
                // The state comes back URL-encoded and is empty when none was sent; the code is a
                // UUID, whose hex digits and dashes need no encoding.
                exchange.responseHeaders.add("Location", "$redirect${separator}code=$code&state=${enc(query["state"] ?: "")}")
                exchange.reply(302, ByteArray(0), "text/plain")
            }
            path == "/account/token" -> {
                // The form body is parsed with the same rules as a query string.
                val form = parseQuery(exchange.requestBody.readBytes().decodeToString())
                // An authorization code is consumed by `remove`, while a troubleshooting token is
                // only looked up, so an existing access token can be traded for new ones any
                // number of times; any other grant type, or a missing value, answers 401.
                val user = when (form["grant_type"]) {
                    "authorization_code" -> form["code"]?.let { codes.remove(it) }
                    "troubleshooting_token" -> form["token"]?.let { tokens[it] }
                    else -> null
                } ?: return exchange.reply(401, "invalid grant".toByteArray(), "text/plain")
                // Every successful exchange issues a fresh token, and earlier ones stay valid.
                val token = UUID.randomUUID().toString()
                tokens[token] = user
                exchange.json(buildJsonObject { put("access_token", token) })
            }
            path == "/account/me" -> {
                // Only a leading "Bearer " is removed; a header without that prefix is looked up
                // as the token itself.
                val user = tokens[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
                    ?: return exchange.reply(401, "not signed in".toByteArray(), "text/plain")
                exchange.json(buildJsonObject { put("id", user.id); put("name", user.name); put("email", user.email) })
            }
            parts.size == 3 && parts[0] == "org" && parts[1] == "invitations" -> {
                // The last path segment is the invitation code; a code not in `INVITATIONS`
                // answers 404.
                val company = INVITATIONS[parts[2]] ?: return exchange.notFound()
                exchange.json(buildJsonObject {
                    put("companyName", company)
                    // The logo is a PNG from `png`, seeded by the company name's hash and sent
                    // inline as a base64 `data:` URL.
                    put("logoDataUrl", "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(png(company.hashCode())))
                    put("serverUrl", "$url/org")
                    put("certificates", JsonArray(listOf(JsonPrimitive(ORGANIZATION_CERTIFICATE))))
                })
            }
            // the tools' web pages: a home page and its documentation
            parts.size in 2..3 && parts[0] == "tools" && TOOLS.any { it.id == parts[1] } && parts.getOrNull(2) in setOf(null, "docs") ->
                exchange.reply(200, "<html><body><h1>${parts.drop(1).joinToString(" ")}</h1></body></html>".toByteArray(), "text/html")
            // The whole path must equal a tool's `online` path; for "/online/whiteboard" the
            // heading shows "whiteboard".
            TOOLS.any { it.online == path } ->
                exchange.reply(200, "<html><body><h1>${parts[1]}</h1></body></html>".toByteArray(), "text/html")
            parts.size == 2 && parts[0] == "services" && parts[1] in SERVICES ->
                exchange.reply(200, "<html><body><h1>${parts[1]}</h1></body></html>".toByteArray(), "text/html")
            parts.size == 3 && parts[0] == "services" -> {
                // An unknown service name answers 404; "datalore" is known but has no
                // repositories, so its "repos" answer is an empty array.
                val repositories = SERVICES[parts[1]] ?: return exchange.notFound()
                when (parts[2]) {
                    "info" -> exchange.json(buildJsonObject { put("name", parts[1]); put("url", "$url/services/${parts[1]}") })
                    "repos" -> exchange.json(JsonArray(repositories.map { repo ->
                        buildJsonObject { put("name", repo); put("cloneUrl", "$url/services/${parts[1]}/git/$repo.git") }
                    }))
                    else -> exchange.notFound()
                }
            }
            else -> exchange.notFound()
        }
    }

    // Home page and link URLs are absolute, while build downloads are paths on this server;
    // optional fields are left out entirely when a tool has none.
    private fun toolFeed(): JsonElement = buildJsonObject {
        put("tools", buildJsonArray {
            for (tool in TOOLS) add(buildJsonObject {
                put("id", tool.id)
                put("name", tool.name)
                put("description", tool.description)
                tool.license?.let { put("license", it) }
                put("homeUrl", "$url/tools/${tool.id}")
                put("links", buildJsonArray {
                    // The "homepage" and "documentation" links lead to "/tools/<id>" and
                    // "/tools/<id>/docs", both answered by the web-page branch of `handle`.
                    for ((type, page) in listOf("homepage" to "", "documentation" to "/docs")) add(buildJsonObject {
                        put("type", type)
                        put("name", "${tool.name} $type")
                        put("link", "$url/tools/${tool.id}$page")
                    })
                })
                tool.online?.let { put("online", "$url$it") }
                tool.intelliJPlatform?.let { put("intelliJPlatform", it) }
                put("builds", buildJsonArray {
                    for (build in tool.builds) add(buildJsonObject {
                        put("version", build.version)
                        put("build", build.build)
                        put("whatsNew", build.whatsNew)
                        put("download", "/tools/download/${tool.id}-${build.build}.zip")
                        // Each feed request builds every build's archive just to measure its size,
                        // which matches the bytes later served for the download.
                        put("size", toolArchive(tool, build).size)
                    })
                })
            })
        })
    }

    // Matches "<id>-<build>" exactly, e.g. "notebook-211.7" gives the notebook with its 2.1 build;
    // no match gives null, which `handle` turns into 404.
    private fun findBuild(name: String): Pair<Tool, ToolBuild>? =
        TOOLS.firstNotNullOfOrNull { tool -> tool.builds.firstOrNull { "${tool.id}-${it.build}" == name }?.let { tool to it } }

    /**
     * The launcher appends each start to `launches.log` beside the tool's build folders and keeps the projects it was
     * started on, newest first, in `recent-projects.txt` there.
     */
    private fun toolArchive(tool: Tool, build: ToolBuild): ByteArray = zip(mapOf(
        "bin/launcher.sh" to """
            |#!/bin/sh
            |home="${'$'}(cd "${'$'}(dirname "${'$'}0")/../.." && pwd)"
            |echo "${tool.id} ${build.build} ${'$'}*" >> "${'$'}home/launches.log"
            |for arg in "${'$'}@"; do
            |  if [ -d "${'$'}arg" ]; then
            |    { echo "${'$'}arg"; grep -vxF "${'$'}arg" "${'$'}home/recent-projects.txt" 2>/dev/null; } > "${'$'}home/recent-projects.tmp"
            |    mv "${'$'}home/recent-projects.tmp" "${'$'}home/recent-projects.txt"
            |  fi
            |done
            |""".trimMargin().toByteArray(),
        "product-info.json" to buildJsonObject {
            // The launcher path is relative to the archive's root.
            put("id", tool.id); put("name", tool.name); put("version", build.version); put("build", build.build)
            put("launcher", "bin/launcher.sh")
            // This key is written under the same condition that adds the "bin/launcher.vmoptions"
            // entry below, so the file it names is always in the archive.
            if (tool.intelliJPlatform != null) put("vmOptionsFilePath", "bin/launcher.vmoptions")
        }.toString().toByteArray(),
    ) + if (tool.intelliJPlatform == null) emptyMap() else mapOf(
        "bin/launcher.vmoptions" to "-Xms128m\n-Xmx750m\n".toByteArray(),
        "data/" to ByteArray(0),
        "plugins/" to ByteArray(0),
        "logs/${tool.id}.log" to "${tool.name} ${build.version} started\n".toByteArray(),
    ))
}

/**
 * Entries are written in map order, and names ending in "/" become empty folder entries.
 */
private fun zip(entries: Map<String, ByteArray>): ByteArray {
    val bytes = ByteArrayOutputStream()
    ZipOutputStream(bytes).use { zip ->
        for ((name, data) in entries) {
            // A fixed time on every entry makes equal input give equal bytes, which keeps the
            // feed's sizes true.
            zip.putNextEntry(ZipEntry(name).apply { time = 0 })
            zip.write(data)
            zip.closeEntry()
        }
    }
    // The bytes are read only after `use` has closed the stream, which writes the zip's central
    // directory.
    return bytes.toByteArray()
}

/** A small image of one solid colour. */
private fun png(seed: Int): ByteArray {
    val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
    val graphics = image.createGraphics()
    // The mask keeps the low seven bits of each colour channel of the seed before the XOR, so seed
    // 0 gives exactly the base colour and every seed gives some colour.
    graphics.color = Color(0x3574F0 xor (seed and 0x7F7F7F))
    graphics.fillRect(0, 0, 48, 48)
    graphics.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

/**
 * A null query gives an empty map, pieces without '=' are dropped, a repeated key keeps its last
 * value, and `limit = 2` keeps later '=' signs in the value: "a=1&b&a=x=y" gives {a="x=y"}.
 */
private fun parseQuery(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { '=' in it }.associate {
        val (key, value) = it.split('=', limit = 2)
        URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
    }

/**
 * Form encoding, so a space becomes '+', which `URLDecoder` turns back into a space.
 */
private fun enc(value: String) = URLEncoder.encode(value, Charsets.UTF_8)

private fun HttpExchange.json(body: JsonElement) = reply(200, body.toString().toByteArray(), "application/json")

private fun HttpExchange.notFound() = reply(404, "not found".toByteArray(), "text/plain")

/**
 * A length of -1 tells the exchange there is no body; that case then closes the exchange directly,
 * while a non-empty body ends it by closing the response stream.
 */
private fun HttpExchange.reply(status: Int, body: ByteArray, type: String) {
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.use { it.write(body) } else close()
}

fun main(args: Array<String>) {
    // The optional first argument is the port; without one the system picks a free port.
    val server = StandInServer(args.firstOrNull()?.toInt() ?: 0).start()
    println("stand-in server: ${server.url}")
}
