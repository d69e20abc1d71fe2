/*
 * Holds the three display strings for one row of the Wi-Fi list; MyAdapter reads them through the
 * getters, and nothing changes them after construction.
 */
package dado.auto3gdataswitch;

/**
 * One saved Wi-Fi location as WifiList shows it: the SSID, its cells and its slot index.
 */
public class Item {
	private String ssid;
	private String cells;
	private String id;

	public Item(String ssid, String cells, String id) {
		this.ssid = ssid;
		this.cells = cells;
		this.id = id;
	}

	public String getSsid() {
		return ssid;
	}

	public String getCells() {
		return cells;
	}

	public String getId() {
		return id;
	}
}
