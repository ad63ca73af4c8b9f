/*
 * Stand-in for the local voice server and the application server it runs in (neither can be had here).
 * It answers SIP calls on 127.0.0.1:5070 and, for a call that carries the toolkit's document URI and
 * mode, opens the debug session to the toolkit's SIP proxy and runs the document (see CallSession). Its
 * state and configuration are served over the JDK's JMX remote connector on port 58880, as MBeans of the
 * names the toolkit queries. Started and stopped by base/runtimes/base_v51/bin/startserver.bat and
 * stopserver.bat. Usage: VoiceServer BASE_DIR [PARENT_PID]; it ends when the parent process ends.
 */
package voiceserver.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class VoiceServer
{
  static final String HOST = "127.0.0.1";

  final File base;
  final Properties settings = new Properties();
  DatagramSocket socket;
  final Map calls = new HashMap();

  VoiceServer(File base) throws Exception
  {
    this.base = base;
    InputStream in = new FileInputStream(new File(base, "runtimes/base_v51/properties/sipcontainer.properties"));
    settings.load(in);
    in.close();
  }

  /** The server's configuration file, as the debugger's runtime last wrote it. */
  Properties config()
  {
    Properties p = new Properties();
    try
    {
      InputStream in = new FileInputStream(new File(base, "VoiceToolkit/WVS/config/.cwvp.properties"));
      p.load(in);
      in.close();
    }
    catch (Exception e)
    {
      // no configuration yet
    }
    return p;
  }

  public interface ServerMBean
  {
    String getState();
  }

  public interface WVSAdminAppMBean
  {
    String getTTSVoicesInUse();

    String getASRLanguages();
  }

  public interface WVSAdminConfigMBean
  {
    String get(String name);
  }

  /** The synthesizer's voices: espeak-ng's, as "name language gender" triples. */
  static Map voices()
  {
    Map voices = new HashMap();
    try
    {
      Process p = Runtime.getRuntime().exec(new String[] {"espeak-ng", "--voices"});
      BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
      r.readLine();
      for (String line = r.readLine(); line != null; line = r.readLine())
      {
        String[] f = line.trim().split("\\s+");
        if (f.length >= 4)
        {
          String[] lang = f[1].split("-");
          String language = lang[0] + (lang.length > 1 ? "-" + lang[1].toUpperCase() : "");
          voices.put(f[3], new String[] {language, f[2].endsWith("F") ? "female" : "male", "adult"});
        }
      }
      p.waitFor();
    }
    catch (Exception e)
    {
      // no synthesizer on this machine: no voices
    }
    return voices;
  }

  void startJmx() throws Exception
  {
    int port = Integer.parseInt(settings.getProperty("com.ibm.voice.server.soap.port", "58880"));
    LocateRegistry.createRegistry(port);
    MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    mbs.registerMBean(new StandardMBean(new ServerMBean()
    {
      public String getState()
      {
        // The state is fixed in this stub: it answers STARTED for as long as the process runs,
        // whereas the application server's own Server MBean reports the server's actual lifecycle
        // state, such as starting or stopping.
        return "STARTED";
      }
    }, ServerMBean.class), new ObjectName("WebSphere:type=Server,name=IBMVoiceServer,cell=localhost,node=localhost"));
    final Map voices = voices();
    mbs.registerMBean(new StandardMBean(new WVSAdminAppMBean()
    {
      public String getTTSVoicesInUse()
      {
        return String.join(",", voices.keySet());
      }

      public String getASRLanguages()
      {
        return config().getProperty("com.ibm.voice.server.asr.languages", "");
      }
    }, WVSAdminAppMBean.class), new ObjectName("WVS:type=WVSAdminApp"));
    mbs.registerMBean(new StandardMBean(new WVSAdminConfigMBean()
    {
      public String get(String name)
      {
        String prefix = "com.ibm.voice.server.synth.mrcp.";
        if (name.startsWith(prefix))
        {
          String rest = name.substring(prefix.length());
          int dot = rest.lastIndexOf('.');
          String[] v = dot < 0 ? null : (String[])voices.get(rest.substring(0, dot));
          if (v != null)
          {
            String detail = rest.substring(dot + 1);
            return detail.equals("speech-language") ? v[0] : detail.equals("voice-gender") ? v[1] : v[2];
          }
        }
        return config().getProperty(name);
      }
    }, WVSAdminConfigMBean.class), new ObjectName("WVS:type=WVSAdminConfig"));
    JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + HOST + ":" + port + "/jmxrmi"), null, mbs).start();
  }

  synchronized void send(SipText message, InetSocketAddress to)
  {
    try
    {
      byte[] b = message.bytes();
      socket.send(new DatagramPacket(b, b.length, to));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  void serve() throws Exception
  {
    int port = Integer.parseInt(settings.getProperty("com.ibm.voice.server.sip.port", "5070"));
    socket = new DatagramSocket(port, InetAddress.getByName(HOST));
    System.out.println("voice server started: SIP " + HOST + ":" + port);
    byte[] buffer = new byte[65536];
    while (true)
    {
      DatagramPacket p = new DatagramPacket(buffer, buffer.length);
      socket.receive(p);
      SipText m = SipText.parse(p.getData(), p.getLength());
      InetSocketAddress from = (InetSocketAddress)p.getSocketAddress();
      String callId = m.get("Call-ID");
      CallSession call;
      synchronized (calls)
      {
        call = (CallSession)calls.get(callId);
        if (call == null && !m.isResponse() && m.method().equals("INVITE"))
        {
          call = new CallSession(this, callId, from);
          calls.put(callId, call);
        }
      }
      if (call != null)
        call.received(m);
      else if (!m.isResponse() && !m.method().equals("ACK"))
        send(m.response(481, "Call Does Not Exist"), from);
    }
  }

  void ended(String callId)
  {
    synchronized (calls)
    {
      calls.remove(callId);
    }
  }

  public static void main(String[] args) throws Exception
  {
    final VoiceServer server = new VoiceServer(new File(args[0]));
    if (args.length > 1)
    {
      final File parent = new File("/proc/" + args[1]);
      Thread watch = new Thread()
      {
        public void run()
        {
          while (parent.exists())
          {
            try
            {
              Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
              return;
            }
          }
          System.exit(0);
        }
      };
      watch.setDaemon(true);
      watch.start();
    }
    server.startJmx();
    server.serve();
  }
}
