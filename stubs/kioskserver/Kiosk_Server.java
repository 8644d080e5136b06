// Kiosk server replacement (stand-in): a small working server for the app's calls to MKIOSK_URL,
// written from those calls alone, since the real kiosk server can't be had here.
// It keeps tablets in memory and answers in the app's name=value&name=value form:
//   remote/register.asp  -> guid (a new {8-4-4-4-12} upper-case GUID) and status 0
//   remote/register2.asp -> status 1 when "other" is the pairing PIN, else status 0 and a msg
//   remote/check.asp     -> status, version, ext (exit PIN as CRC32 upper-case hex), msg, newapp
//   setup/, betatest/    -> the bytes of the APK file to serve
// An unknown tuid gets err=ID Not Found. The operator's settings come from a settings file
// (read again whenever it changes) and key=value arguments, which win over the file:
//   pin, kiosk_status (the status bits a paired tablet gets once a kiosk is assigned),
//   assign (the tablets with a kiosk: GUIDs split by commas, or *), exit_pin, version, msg,
//   newapp, apk, port (default 80).
// Run: java stubs/kioskserver/Kiosk_Server.java [settings file] [key=value ...]
package kioskserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

public class Kiosk_Server
{
	public static class Tablet
	{
		public int Status = 0;
		public String Last_Msg = "";
		public Map<String, String> Last_Fields;
	}

	public final Properties Settings = new Properties();
	public final Properties Overrides = new Properties();
	public final Map<String, Tablet> Tablets = new ConcurrentHashMap<String, Tablet>();
	private final File Settings_File;
	private long Settings_Stamp = -1;
	private HttpServer Http;

	public Kiosk_Server(File Settings_File, String... Args)
	{
		this.Settings_File = Settings_File;
		for (String Arg : Args)
		{
			int Where = Arg.indexOf('=');
			Overrides.setProperty(Arg.substring(0, Where), Arg.substring(Where + 1));
		}
		Reload();
	}

	public static void main(String[] Args) throws IOException
	{
		File File_In = null;
		if (Args.length > 0 && !Args[0].contains("="))
		{
			File_In = new File(Args[0]);
			Args = Arrays.copyOfRange(Args, 1, Args.length);
		}
		Kiosk_Server Server = new Kiosk_Server(File_In, Args).Start();
		System.out.println("Kiosk server listening on 127.0.0.1:" + Server.Get("port", "80"));
	}

	public Kiosk_Server Start() throws IOException
	{
		Http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(Get("port", "80"))), 0);
		Http.createContext("/", this::Handle);
		Http.start();
		return this;
	}

	public void Stop()
	{
		Http.stop(0);
	}

	private synchronized void Reload()
	{
		if (Settings_File != null && Settings_File.lastModified() != Settings_Stamp)
		{
			Settings_Stamp = Settings_File.lastModified();
			Settings.clear();
			try (Reader In = new FileReader(Settings_File))
			{
				Settings.load(In);
			}
			catch (IOException Ex)
			{
				System.err.println("Kiosk server settings: " + Ex);
			}
		}
		Settings.putAll(Overrides);
	}

	public String Get(String Key, String Default)
	{
		return Settings.getProperty(Key, Default).trim();
	}

	/** The exit PIN in the form the app compares: CRC32 of its bytes in upper-case hex. */
	public static String Crc_Hex(String Pin)
	{
		CRC32 Crc = new CRC32();
		Crc.update(Pin.getBytes(StandardCharsets.UTF_8));
		return Long.toHexString(Crc.getValue()).toUpperCase();
	}

	private boolean Assigned(String Guid)
	{
		String Assign = Get("assign", "");
		return Assign.equals("*") || Arrays.asList(Assign.split("\\s*,\\s*")).contains(Guid);
	}

	private void Handle(HttpExchange Ex) throws IOException
	{
		String Path = Ex.getRequestURI().getPath();
		Reload(); // once a request: the operator may have changed the settings
		byte[] Body;
		int Code = 200;
		try
		{
			if (Path.startsWith("/setup/") || Path.startsWith("/betatest/"))
			{
				Body = Files.readAllBytes(new File(Get("apk", "")).toPath());
			}
			else
			{
				Map<String, String> Fields = Parse_Form(new String(Ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String Answer = Answer(Path, Fields);
				if (Answer == null)
				{
					Code = 404;
					Answer = "Not Found";
				}
				Body = Answer.getBytes(StandardCharsets.UTF_8);
			}
		}
		catch (IOException Io)
		{
			Code = 404;
			Body = ("Not Found " + Io.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		Ex.getResponseHeaders().set("Content-Type", Path.endsWith(".asp") ? "text/plain" : "application/vnd.android.package-archive");
		Ex.sendResponseHeaders(Code, Body.length);
		Ex.getResponseBody().write(Body);
		Ex.close();
	}

	private static Map<String, String> Parse_Form(String Raw)
	{
		Map<String, String> Fields = new LinkedHashMap<String, String>();
		for (String Pair : Raw.split("&"))
		{
			if (Pair.isEmpty())
				continue;
			int Where = Pair.indexOf('=');
			String Name = Where < 0 ? Pair : Pair.substring(0, Where);
			String Value = Where < 0 ? "" : Pair.substring(Where + 1);
			Fields.put(URLDecoder.decode(Name, StandardCharsets.UTF_8), URLDecoder.decode(Value, StandardCharsets.UTF_8));
		}
		return Fields;
	}

	public String Answer(String Path, Map<String, String> Fields)
	{
		if (Path.equals("/remote/register.asp"))
		{
			String Guid = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
			Tablet New_Tablet = new Tablet();
			New_Tablet.Last_Fields = Fields;
			Tablets.put(Guid, New_Tablet);
			return "guid=" + Guid + "&status=0";
		}
		if (!Path.equals("/remote/register2.asp") && !Path.equals("/remote/check.asp"))
			return null;

		String Guid = Fields.getOrDefault("tuid", "");
		Tablet Found = Tablets.get(Guid);
		if (Found == null)
			return "err=ID Not Found";
		Found.Last_Fields = Fields;

		if (Path.equals("/remote/register2.asp"))
		{
			if (!Fields.getOrDefault("other", "").equals(Get("pin", "")))
				return "status=" + Found.Status + "&msg=Pin Not Accepted";
			Found.Status = 1;
			return "status=1&msg=Tablet Paired";
		}

		int Status = Found.Status;
		if (Status != 0)
			Status = Assigned(Guid) ? Integer.decode(Get("kiosk_status", "3")) : 1;
		StringBuilder Out = new StringBuilder("status=" + Status);
		if (!Get("version", "").isEmpty())
			Out.append("&version=").append(Get("version", ""));
		if (!Get("exit_pin", "").isEmpty())
			Out.append("&ext=").append(Crc_Hex(Get("exit_pin", "")));
		String Msg = Get("msg", "");
		if (!Msg.isEmpty() && !Msg.equals(Found.Last_Msg))
		{
			Found.Last_Msg = Msg;
			Out.append("&msg=").append(Msg);
		}
		if (!Get("newapp", "").isEmpty())
			Out.append("&newapp=").append(Get("newapp", ""));
		return Out.toString();
	}
}
