// Build step (run by build/prepare.sh with `java build/Jetify.java in.aar out.aar`): rewrites an AAR built
// against android.arch / support libraries (Koin 2.1.6's koin-android-viewmodel and koin-android-scope) to
// AndroidX with Jetifier's processor and its default mapping, as the Android Gradle plugin would.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

@SuppressWarnings("deprecation")
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), false, false);
    }
}
