/*
 * Holds one TCP connection to a game server, plus helpers for the byte layouts sent over it. The
 * constructor stores the Context in a static field that the static Wi-Fi checks also use, reads
 * the line number, and records the Wi-Fi state that OnDestroy later restores. isWiFiEnabled
 * refreshes the static flag that connect reads to decide whether it requires Wi-Fi or mobile data
 * before opening the socket. read, write and disconnect then work on the streams that connect
 * created. Fields are packed as little-endian integers and NUL-padded EUC-KR strings.
 */
package velnerel.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import velnerel.game.PuzzleRoad.Google.MainActivity;

public class Network {
	public static final boolean bLocal = false;
	/**
	 * Always equals bLocal, since ORing with false changes nothing.
	 */
	public static final boolean bTestGateway = bLocal|false;
    public String GW_URL;
    public String MCID;
    public int    	SKVM_PORT;
    
    private boolean bDirect = true;
	/**
	 * Static and replaced by each new instance; the static Wi-Fi helpers fail on a null context
	 * until some Network has been constructed.
	 */
	public static Context context = null;
	protected boolean bDefaultWifi;
	protected boolean bConnect = false;
	Socket connServer;
	boolean bWait4Data = false;
	
	public DataInputStream dis;
	public DataOutputStream dos;
	
	public String strPhone = "";
	public String str10Phone = "";
	public String str12Code = "";
	
	public static final int STATE_ERROR 		= -1;
	public static final int STATE_DISCONNECTD 	= 0;
	public static final int STATE_CONNECTED		= 1;
	public static final int STATE_WAIT_FOR_DATA	= 2;
	public static final int STATE_END_OF_DATA	= 3;
	public int 	fState;
	public String strError[] = new String[2];
	
	public static final boolean SERVER_TEST = false;
	protected String GameServerIP = "203.0.113.10";
	protected int GameServerPort = 17430;
	private long tTimeout = 0;
	
	static WifiManager WifiMgr = null;
	/**
	 * Starts true, so connect insists on Wi-Fi unless isWiFiEnabled has run and found it off.
	 */
	static boolean bWifiEnable = true;
	
	public static final byte CMD_REQ_URL 	= 0x01;
	public static final byte CMD_REQ_CHARGE	= 0x02;
	public static final byte CMD_REQ_EURL	= 0x05;
	public static final byte CMD_REQ_FURL	= 0x06;
	public static final byte CMD_REQ_NOOP	= 0x7E;
	public static final byte CMD_NOOP	    = 0x7F;
	public static final byte ENCRYPTED 		= (byte)0x80;
	
	protected byte cKey;
	String	stateMsg;
	int rtnPort;
	String rtnURL;
	
	public Network(Context _context)
	{		
		context = _context;
		 
		cKey = 0;
		getPhoneNumber();
    	if( WifiMgr == null )
    		WifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		OnStart();
	}
	
	/**
	 * Fills strPhone and str10Phone from the SIM line number; both become "iNoMin" when none is
	 * reported. A leading +82 becomes 0, and a number longer than ten chars is cut to ten. For
	 * example, "+821012345678" becomes "01012345678"; its fourth char is not '0', so the first
	 * char is dropped, giving "1012345678". Had the fourth char been '0', that char would be
	 * removed instead.
	 */
	public String getPhoneNumber()
	{
	    TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
 		strPhone = mgr.getLine1Number();  

 		if (strPhone == null || strPhone.length() < 1){
 			strPhone = "iNoMin";
 			str10Phone ="iNoMin"; 
 		}else{
 			strPhone = strPhone.trim();
			if(strPhone.indexOf("+82")==0)
			{
				strPhone = strPhone.replace("+82", "0");
			}

 			if (strPhone != null && strPhone.length()>10) { 				
 				if (strPhone.charAt(3)=='0') 
 					str10Phone = strPhone.substring(0, 3) + strPhone.substring(4); 					
 				else
 					str10Phone = strPhone.substring(1);
 			}else{
 				str10Phone = strPhone;
 			} 
 		} 
 		
		return strPhone;						
	}
	public String UUID()
	{
		return UUID(MainActivity.mContext);
	}
	
	public static String UUID(Context context)
	{
		// The same device UUID that MainActivity.getUUID builds.
		return MainActivity.getUUID(context);
	}

	//returns true if WiFi connectivity is available
    public static boolean isWiFiAccessable() 
    {
    	ConnectivityManager net =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);        
    	if( ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI ) )
    	{
    		NetworkInfo info = net.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		
    		if(info != null && info.isAvailable() ) 
    		{
    			return true;
    		}
    		else
    			return false;
    	}
    	else
    		return false;
    }
    /**
     * Unlike isWiFiAccessable, this is true only when Wi-Fi is the active network, not merely
     * present.
     */
    public static boolean isWiFiConnected() 
    {
	    ConnectivityManager net =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    NetworkInfo activeNetInfo = net.getActiveNetworkInfo();
	    return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ;
    }
    
    //returns true if Wifi is available and enabled
    public static boolean isWiFiEnabled() 
    {  
    	ConnectivityManager net =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if( ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI ) )
		{
			NetworkInfo info = net.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(info != null &&  info.isAvailable() ) //WiFi exist
			{				
				if( WifiMgr == null )
					WifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						
				// Caches the result in the static flag that connect reads, so call this before
				// connect to choose the right network.
				bWifiEnable = WifiMgr.isWifiEnabled(); 
			}
			else
				bWifiEnable = false;
		}
		else
			bWifiEnable = false;
		return bWifiEnable;
    }
   
    public boolean isDirectConnection()
    {
    	return bDirect;
    }
    
    void setServerInfo(String ip, int port)
    {
    	GameServerIP = ip;
    	GameServerPort = port;	
	}

	/*! initialize Network Communication module 
	*/
    protected void initComm(String ip, int port)
	{
	    if(ip != null)
			setServerInfo(ip, port);
				
	    bWait4Data = false;
	}
	    
    protected void connect() throws Exception 
    {
    	bConnect = false;
    	if( bWifiEnable )
        {//wifi enable only
        	ConnectivityManager net =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // stateMsg is set before each check, so whichever check throws leaves a message naming
            // the missing network.
            stateMsg = "WiFi is not available";
            if(!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI ) )
            	throw new Exception();   	
	        		
	    	NetworkInfo info = net.getNetworkInfo(ConnectivityManager.TYPE_WIFI );
			if(info == null || !info.isAvailable() )
				throw new Exception();
			net.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        }
        else
        {
        	ConnectivityManager net =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            stateMsg = "3G Network is not available";
            if(!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE ) )
            	throw new Exception();   	
	        		
	    	NetworkInfo info = net.getNetworkInfo(ConnectivityManager.TYPE_MOBILE  );
			if(info == null || !info.isAvailable() )
				throw new Exception();
        }
        
		connServer = new Socket();
		connServer.setTcpNoDelay(true);
		connServer.setKeepAlive(true);
		connServer.setSoTimeout(0); // 무한 대기;
		// The connect attempt gives up after 10 s, but later reads block without limit. bConnect
		// turns true only once both streams exist.
		connServer.connect(new InetSocketAddress(GameServerIP,GameServerPort ),10000 );
		dis = new DataInputStream( connServer.getInputStream() );
		dos = new DataOutputStream( connServer.getOutputStream() );
		bConnect = true;
		
	}
	
	/**
	 * Records the current Wi-Fi setting so OnDestroy can put it back.
	 */
	public	void OnStart()
	{
		bDefaultWifi = WifiMgr.isWifiEnabled(); 
	}
	
	public	void OnDestroy()
	{
		WifiMgr.setWifiEnabled(bDefaultWifi);
	}
	
	/**
	 * Close errors are ignored and every handle is nulled either way, so this can be called
	 * repeatedly or after a failed connect.
	 */
	public void disconnect() {
		bConnect = false;
		try {
			if (dos!= null && dos != null )
			{
				dos.close();
			}
			if(dis != null)
				dis.close();
			if(connServer != null)
				connServer.close();
		} catch (Exception e) {
		}
		dis = null;
		dos = null;
		connServer = null;
		bWait4Data = false;
	}

	public boolean isConnected() {
		return bConnect;
	}
	
	public void setTimeout() {
		// Sets a deadline 30 s ahead; before the first call tTimeout is 0, so isTimeout reports
		// true.
		tTimeout = System.currentTimeMillis() + 30 * 1000;
	}
	
	public boolean isTimeout() {
		return System.currentTimeMillis() > tTimeout;
	}

	/**
	 * Loops because one stream read may return fewer bytes than asked. It fills the whole buffer,
	 * or throws EOFException if the stream ends first.
	 */
	protected void read(byte[] buffer) throws Exception {
		int byteReceived = 0;
		while (byteReceived < buffer.length) {
			int reads = dis.read(buffer, byteReceived, buffer.length
					- byteReceived);
			if (reads == -1)
				throw new EOFException();
			byteReceived += reads;
		}
	}
	
	/**
	 * Same as read(buffer), but fills len bytes starting at pos.
	 */
	protected void read(byte[] buffer, int pos, int len) throws Exception {
		int byteReceived = 0;
		while (byteReceived < len) {
			int reads = dis.read(buffer, pos+byteReceived, len
					- byteReceived);
			if (reads == -1)
				throw new EOFException();
			byteReceived += reads;
		}
	}
	
	void write(byte[] buffer) throws Exception {
		dos.write(buffer);
		dos.flush();
	}
	
	/**
	 * Decodes an EUC-KR field of at most nLimit bytes, ending at the first NUL that is not inside
	 * a two-byte pair. With nLimit 4 and bytes 'A','B','C',0xB0, the lead byte at index 3 pushes i
	 * to 5, which is past the limit, so i becomes 3 and "ABC" is decoded.
	 */
	public String getSafeString(byte[] buffer, int offset, int nLimit)
	{
		int i=0;
        
		// negative bytes start a two-byte character, so skip the second byte
		for ( i = 0; i < nLimit; i++ )
        {
        	if ( buffer[i+offset] < 0 )
        		i++;
        	else if ( buffer[i+offset] == 0x00 )
        		break;
        }
		// a lead byte whose second byte lies past the field is dropped
		if ( i > nLimit )
			i = nLimit - 1;
		String s = null;
				
		try {
			s = new String(buffer, offset, i,"euc-kr").trim();
		} catch (UnsupportedEncodingException e) {
			s = "";
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Decodes all nLimit bytes; trim strips the NUL padding because String.trim removes chars up
	 * to U+0020 at both ends.
	 */
	public String getString(byte[] buffer, int offset, int nLimit)
	{
		String s;
		try {
			s = new String(buffer, offset, nLimit,"euc-kr").trim();
		} catch (UnsupportedEncodingException e) {
			s = "";
			e.printStackTrace();
		}
		return s;

	}
	/**
	 * Little-endian: bytes 01 02 03 04 give 0x04030201.
	 */
	public int getInt(byte[] buffer, int offset)
	{
		int nW = 0;
		
		nW |= (buffer[offset+3]&0xff) << 24;
		nW |= (buffer[offset+2]&0xff) << 16;
		nW |= (buffer[offset+1]&0xff) << 8;
		nW |= buffer[offset]&0xff;
		return nW;
	}
	/**
	 * Little-endian; bytes FF FF give -1 once the compound assignment narrows the value to short.
	 */
	public short getShort(byte[] buffer, int offset)
	{
		short nW = 0;
		
		nW |= (buffer[offset+1]&0xff) << 8;
		nW |= buffer[offset]&0xff;
		
		return nW;
	}
	/**
	 * Zero-fills the field first, so shorter strings stay NUL-terminated. Longer ones are cut at
	 * nLimit bytes with no terminator, and the readers above stop at their limit.
	 */
	public void makeString(byte[] buffer, int offset, int nLimit, String strSrc)
	{
		for ( int i = 0; i < nLimit; i++ )
			buffer[i+offset] = 0;
		
		if ( strSrc != null && strSrc.length() > 0 )
		{
			byte[] strbuf = strSrc.getBytes(Charset.forName("euc-kr")); // read back as euc-kr
			System.arraycopy(strbuf, 0, buffer, offset, Math.min(nLimit, strbuf.length));
		}
	}
	/**
	 * Inverse of getInt: writes n low byte first, so 0x04030201 is stored as 01 02 03 04.
	 */
	public void makeInt(byte[] buffer, int offset, int n)
	{
		buffer[offset+0] = (byte)( n & 0xff );
		buffer[offset+1] = (byte)( n >> 8 & 0xff );
		buffer[offset+2] = (byte)( n >> 16 & 0xff );
		buffer[offset+3] = (byte)( n >> 24 & 0xff );
	}
	/**
	 * Keeps only the low 16 bits of n, stored low byte first.
	 */
	public void makeShort(byte[] buffer, int offset, int n)
	{
		buffer[offset+0] = (byte)( n & 0xff );
		buffer[offset+1] = (byte)( n >> 8 & 0xff );
	}
}
