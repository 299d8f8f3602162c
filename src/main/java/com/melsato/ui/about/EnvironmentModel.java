package com.melsato.ui.about;

import com.melsato.ui.ResourceFactory;

/**
 * Answers command-line requests about the program's environment.
 */
public final class EnvironmentModel
{
    private EnvironmentModel() {
    }

    /**
     * Handles a version request: when the arguments hold {@code -version} or {@code --version},
     * prints the title and the version to standard output. The version is the
     * {@code product.version} string of the calling class's resources (see
     * {@link ResourceFactory}), the same text the program shows in its splash and about boxes.
     *
     * @param args the command-line arguments
     * @param title the product title
     * @return {@code true} if the arguments asked for the version, which has then been printed
     */
    public static boolean checkForVersionRequest(String[] args, String title) {
        for (String arg : args) {
            if ("-version".equals(arg) || "--version".equals(arg)) {
                Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                        .getCallerClass();
                System.out.println(title + " " + ResourceFactory.get(caller).getString("product.version"));
                return true;
            }
        }
        return false;
    }
}
