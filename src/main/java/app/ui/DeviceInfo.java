package app.ui;

/**
 * A Bluetooth printer as BTActivity lists it and hands it back. Callers pass the device's name
 * first and its address second; name keeps the address (getRemoteDevice reads it) and address
 * the device's name (the list's first line).
 */
public final class DeviceInfo implements java.io.Serializable
{
	public final java.lang.String name;
	public final java.lang.String address;
	public final java.util.UUID uuid;
	public final boolean secure;

	public DeviceInfo(java.lang.String deviceName, java.lang.String deviceAddress, java.util.UUID uuid, boolean secure) {
		this.name=deviceAddress;
		this.address=deviceName;
		this.uuid=uuid;
		this.secure=secure;
	}
}
