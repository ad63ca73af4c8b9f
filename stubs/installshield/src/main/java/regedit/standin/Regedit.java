/*
 * Stand-in for Windows' regedit: "regedit -s file.reg" imports a REGEDIT4 file, silently, into the
 * stand-in registry of Win32RegistryService (the file WIN32_REGISTRY names). A file name in
 * double quotes is taken without them.
 */
package regedit.standin;

import java.io.File;

import com.installshield.wizard.platform.win32.Win32RegistryService;

public class Regedit {
    public static void main(String[] args) throws Exception {
        for (String arg : args)
            if (!arg.equals("-s"))
                Win32RegistryService.importFile(new File(arg.replaceAll("^\"|\"$", "")));
    }
}
