/*
 * Connects to a printer over TCP and sends print data through the socket's output stream, while
 * queries go to DeviceFinder MIB lookups by IP address instead of the socket. open() runs
 * startConnection() then setStream(), checking the cancel flag after each step. startConnection()
 * tries the configured IP first and falls back to finding the IP from the MAC address. The socket
 * and stream are static, so all instances share and replace them. Most failures set
 * mStatus.errorCode only when no error is recorded yet.
 */
package com.obvovan.ptouch.sdk.connection;

import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import jp.co.brother.adev.devicefinder.lib.DevSet;
import jp.co.brother.adev.devicefinder.lib.DeviceFinder;

public class WifiConnection extends BaseConnect {
    
	/**
	 * Static, so shared by every instance; startConnection() nulls it before each attempt and
	 * closeConnection() closes it.
	 */
	private static Socket mSocket; 
	/**
	 * mEnabledOutStream tells whether this stream is open, and timeout() and closeConnection()
	 * test that flag rather than null.
	 */
	private static OutputStream mOutStream;
	/**
	 * ipAddressSearchMac() writes the discovered address back into ipAddr, so later MIB queries
	 * use it.
	 */
	private WifiConnectionSetting mInterfaceSetting = null;
	
	/**
	 * Largest single write in SendThread: a send of 25000 bytes goes out as 10000, 10000 and 5000,
	 * each flushed.
	 */
	final static int WRITE_SIZE_MAX_DEF = 10000;
	
	public WifiConnection(WifiConnectionSetting settings, PrinterStatus status, TimeoutSetting timeOut) {
		super(status, timeOut);
		mInterfaceSetting = settings;
		receivedSize = 0;
	}

	@Override
	public boolean open() {
		
		if(mIsConnected == true){
			return true;
		}
		
		
		if(startConnection() == false || Printer.isCancel() == true){
			return false;
		}
			
		if(setStream() == false || Printer.isCancel() == true){
			return false;
		}		
		
		mIsConnected = true;		
		return true;
	}

	/**
	 * While a multi-job session is open the connection is kept and true is returned. In every
	 * other case the socket is closed and false is returned, whatever closeConnection() reports.
	 */
	@Override
	public boolean close() {
		if((mIsMulti == true) && (mIsConnected == true)) {
			return true;
		}
		
		closeConnection();
		return false;
	}

	/**
	 * Only mIsConnected is checked; the socket is not used. A null or empty reply records a
	 * communication error if none exists, and a cancel after a good reply discards it; both return
	 * an empty string.
	 */
	@Override
	public String sendReceive(String cmd, int timeout) {
    	if(mIsConnected == false) {
    		return "";
    	}
    	
    	DeviceFinder df = new DeviceFinder();
        df.setSendingCount(1);
        df.setTimeoutTime(timeout);
        String mib = df.getMibValue(mInterfaceSetting.ipAddr, cmd);
        
        if (mib != null && !"".equals(mib)) {
            
            if(Printer.isCancel()){
                return "";
            } else {
                return mib;
        	}
        }
        
		if(mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
		
		return "";
	}
	

	/**
	 * Up to three tries, stopping on cancel; a reply counts only when its decoded length equals
	 * size exactly, and buf must hold size bytes. For size 2, "0x00:01" decodes to two bytes and
	 * is copied, while a one-byte reply is retried.
	 */
	@Override
	public boolean sendReceive(String cmd, byte[] buf, int size, int timeout) {
    	if(mIsConnected == false) {
    		return false;
    	}


        DeviceFinder df = new DeviceFinder();
        df.setSendingCount(1);
        df.setTimeoutTime(timeout);
        for (int t = 0; t < 3; t++) {
            if(Printer.isCancel()){
                return false;
            }
            
            String mib = df.getMibValue(mInterfaceSetting.ipAddr, cmd);
                    
            if (mib != null && !"".equals(mib)) {
                byte[] result = convertByteFromMIB(mib);
                if(result.length == size){
                    System.arraycopy(result, 0, buf, 0, result.length);
                    return true;
                }
            }
        }
		
		if(mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
		
		return false;
	}
	

	/**
	 * Never reads: this class does not use the socket input, so replies come only from the MIB
	 * queries in sendReceive().
	 */
	@Override
	public boolean receive(byte[] recvBuf, int recvBufSize, int timeout, boolean lastReceive) {
        return false;
    }
	@Override
	public int getReceivedSize() {
	    return 0;
	}


	@Override
	public boolean send(byte[] sendBuf, int size, int timeout) {

		if(mIsConnected == false) {
			return false;
		}

		SendThread thread = new SendThread(size, sendBuf);
		return countTimer(timeout, thread);
	}

	/**
	 * Returns true as soon as the TimerThread starts, so the write's outcome shows only in
	 * mStatus.errorCode and the thread's flags.
	 */
	@Override
	public boolean sendAsynchronous(byte[] sendBuf, int size, int timeout) {
		
		if(mIsConnected == false) {
			return false;
		}

		SendThread thread = new SendThread(size, sendBuf);
        TimerThread timer = new TimerThread(timeout, thread);
        timer.start();
		
		return true;
	}
	
	class SendThread extends ConnectionThread {
		private final byte[] sendBuffer;
		private int sendSize = 0;

		public SendThread(int size, byte[] buffer) {
			
			sendSize = size;
			sendBuffer = buffer;

			// Set at construction, so the flags read as running and successful before run()
			// begins.
			mDoing = true;
			mSucceed = true;

            mCountReset = false;
		}

		@Override
		public void run() {
			
			// A missing stream overwrites any earlier error code, unlike the IOException path
			// below.
			if(mOutStream == null) {				
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				mSucceed = false;
				mDoing = false;
				return;
			}

			mDoing = true;
			mSucceed = true;
			
			try {
				
				int iWriteByte = sendSize;
				int pos = 0;
				
				Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte);
				// write in chunks of at most WRITE_SIZE_MAX_DEF bytes
				while(WRITE_SIZE_MAX_DEF < iWriteByte){
                    mCountReset = true;
					mOutStream.write(sendBuffer, pos, WRITE_SIZE_MAX_DEF);
					mOutStream.flush();
					iWriteByte -= WRITE_SIZE_MAX_DEF;
					pos += WRITE_SIZE_MAX_DEF;
					Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte + ", pos = " + pos);
				}
				mCountReset = true;
				mOutStream.write(sendBuffer, pos, iWriteByte);
		        mOutStream.flush();
		       
		        mSucceed = true;
				
			} catch (IOException e) {
				Log.e("Brother Print SDK", "IOException is caught in SendThread. e = " + e.getMessage());
				// A write cut off by timeout() closing the stream also lands here.
				if(mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
					mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				mSucceed = false;
			}
			System.gc();
			mDoing = false;
		}
	}
	
	/**
	 * Closing the socket's output stream closes the socket too, so a write still blocked in
	 * SendThread throws. Clearing mIsMulti makes the next close() really tear down.
	 */
	@Override
	public void timeout(){
		if(mEnabledOutStream) {
			try {
				mOutStream.close();
			} 
			catch (IOException e) {
				Log.e("Brother Print SDK", e.getMessage());
			}
			mEnabledOutStream = false;
		}
        mIsMulti = false;
	}
	
	
	/**
	 * Fails with ERROR_NO_ADDRESS when neither address is set. An IP that passes checkAddress() is
	 * connected directly; otherwise, or if that connect throws, control moves to the block below.
	 */
	private boolean startConnection()
	{
		mSocket = null;
		mOutStream = null;
		mEnabledOutStream = false;
		
		if(Printer.isCancel()){
			return false;
		}
		
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);
		
		try {
		    if (mInterfaceSetting.ipAddr.equals("") && mInterfaceSetting.macAddr.equals("")) {
                if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                    mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_NO_ADDRESS;
                }
                return false;
            }
    		if(Printer.isCancel()){
    			return false;
    		}
    		// checkAddress() may set ERROR_NOT_MATCH_ADDRESS and return false, skipping this
    		// connect; a successful MAC search below clears that code.
    		if (mInterfaceSetting.ipAddr.equals("") == false && checkAddress()) {
    			InetAddress addr = InetAddress.getByName(mInterfaceSetting.ipAddr);
    			mSocket = new Socket(addr, 9100);
    			return mSocket.isConnected();
    		}
		} catch (IOException e) {
			if ( mSocket != null ) {
				try {
					mSocket.close();
					mSocket = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			Log.e("Brother Print SDK", e.getMessage());
		}		

		
		if(Printer.isCancel()){
			return false;
		}

		// fall back to looking up the IP address from the MAC address
		try {
		   // With no MAC address the search is skipped and the same ipAddr is tried again, so an
		   // IP-only setting whose first connect threw gets a second attempt.
		   if(mInterfaceSetting.macAddr.equals("") == false) {

	            if (ipAddressSearchMac() == false) {
	                if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
	                    mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
	                }
	                return false;
	            } else {
	                if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NOT_MATCH_ADDRESS) {
	                    mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
	                }
	            }
		   }

		    InetAddress addr = InetAddress.getByName(mInterfaceSetting.ipAddr);
		    mSocket = new Socket(addr, 9100);
			return mSocket.isConnected();
		} 
		catch (IOException e) {
			if ( mSocket != null ) {
				try {
					mSocket.close();
					mSocket = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			if(mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
			}
			Log.e("Brother Print SDK", "IOException is caught in connect method.");
			Log.e("Brother Print SDK", e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * An interrupt only cuts the half-second wait short. mEnabledOutStream becomes true only once
	 * the stream is obtained.
	 */
	private boolean setStream()
	{	
		if(Printer.isCancel()){
			return false;
		}
	    
		try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		
	    mEnabledOutStream = false;
	    try {
			mOutStream = mSocket.getOutputStream();
			mEnabledOutStream = true;
		} 
	    catch (IOException e) {
			if(mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			}
			Log.e("Brother Print SDK", "IOException is caught in getOutputStream method method.");
			mOutStream = null;
			return false;
		}
	    
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
		return true;
	}
	
	
	/**
	 * mIsConnected becomes false only if both closes succeed; an IOException leaves it true and
	 * skips the end-of-close message.
	 */
	private boolean closeConnection(){
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
        try {
        	if(mEnabledOutStream) {
        		mOutStream.close();
        		mOutStream = null;
        		mEnabledOutStream = false;
        	}
        	
        	if(mSocket != null) {
        		mSocket.close();
        		mSocket = null;
        	}
        	
        	mIsConnected = false;
      	}
    	catch(IOException e){
    		if(mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
    			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
    		}
    		Log.e("Brother Print SDK", "IOException is caught in close method.");
    		return false;
    	}
        
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
        return true;
	}
	
	
	/**
	 * Passes when either address is empty, as there is nothing to compare. With both set, the MIB
	 * value read from the IP is compared with macAddr ignoring case, and a mismatch overwrites the
	 * error code.
	 */
	private boolean checkAddress() {
	    
	    boolean blnReturn = false;
	    
        try {
            
            if (mInterfaceSetting.ipAddr.equals("") || mInterfaceSetting.macAddr.equals("")) {
                blnReturn = true;
            } else {
                DeviceFinder df = new DeviceFinder();

                String mac = df.getMibValue(mInterfaceSetting.ipAddr, "1.3.6.1.2.1.2.2.1.6.1");
                
                if (mac.equalsIgnoreCase(mInterfaceSetting.macAddr)) {
                    blnReturn = true;
                } else {
                    mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_NOT_MATCH_ADDRESS;
                    blnReturn = false;
                }
            }
        } catch (Exception e) {
            if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
            }
            Log.e("Brother Print SDK", "Exception is caught in checkIpAddress method.");
        }
	
	    return blnReturn;
	}
	
	/**
	 * Uses only the first device found for the MAC and stores its IP in the settings; no device or
	 * an empty IP returns false.
	 */
	private boolean ipAddressSearchMac(){
		
		DeviceFinder df = new DeviceFinder();
		Vector<DevSet> dev = df.discoverDeviceMacAddress(mInterfaceSetting.macAddr,mInterfaceSetting.tethering);
		
		if(dev.size() > 0){
			DevSet d = dev.get(0);
			mInterfaceSetting.ipAddr = d.getIp();
			if(mInterfaceSetting.ipAddr.equals("") == false){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Decodes a "0x"-prefixed, colon-separated hex reply: "0x01:02:ff" gives 01 02 FF. A reply "5"
	 * makes substring(2) throw and yields one byte 5. A reply that decodes to nothing, such as
	 * "42", is returned as its UTF-8 bytes.
	 */
	private byte[] convertByteFromMIB(String mib){
		
		byte[] bytearray = null;
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    try {
			// 先頭は"0x"なので削除する
			String splitString = mib.substring(2);

			//： を削除する
			splitString = splitString.replace(":", "");

			int len = splitString.length();
			// An odd digit count makes the last pair throw after earlier bytes are written: for
			// "12345" the loop writes 0x34, then the fallback adds 0x39, the low byte of 12345.
			for (int i = 0;i < len;i+=2 ){
				String substr = splitString.substring(i,i+2);
				int add = Integer.parseInt(substr,16);
				stream.write(add);
			}
		} catch (IndexOutOfBoundsException e){
		    // Treats the whole text as one decimal number and writes only its low 8 bits. If it is
		    // not a number, no bytes are returned, as for bad hex digits below.
		    try {
		        stream.write(Integer.parseInt(mib));
		    } catch (NumberFormatException e1) {
		        Log.e("Brother Print SDK", "Exception is caught in convertByteFromMIB method.");
		        return new byte[0];
		    }
		} catch (NumberFormatException e){
		    Log.e("Brother Print SDK", "Exception is caught in convertByteFromMIB method.");
		    return new byte[0];
		}
	    
	    bytearray = stream.toByteArray();
	    
	    if(bytearray.length == 0){
            try {
                bytearray = mib.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("Brother Print SDK", "Exception is caught in UnsupportedEncodingException method.");
                return new byte[0];
            }
	    }
	    
	    return bytearray;
	}

}
