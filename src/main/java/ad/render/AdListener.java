package ad.render;

/** What an ad view reports to: the ad controller (com.five_corp.ad.AdController). */
public interface AdListener {
}
