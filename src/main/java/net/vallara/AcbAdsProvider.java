package net.vallara;

public class AcbAdsProvider {
}
