package game.kemco.activation;

/**
 * Stand-in for the licence server, which can't be had here. It always refuses: no package is
 * licensed for any market, and nothing can set it to grant.
 */
final class LicenseServer {
    private LicenseServer() {
    }

    static boolean isLicensed(String packageName, KemcoContainer.Market market) {
        return false;
    }
}
