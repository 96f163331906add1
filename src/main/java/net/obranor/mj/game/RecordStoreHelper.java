package net.obranor.mj.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The write buffer is shared by every caller, which is why saveString is synchronized.
 */
public final class RecordStoreHelper {
    private static ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    private static DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    
    /**
     * The caller's reference is left unchanged. Opening with create false makes a missing store,
     * like any other failure, report false.
     */
    public static boolean recordStoreExists(RecordStore recordstore,
    	    String storeName) {
    	try {
    	    recordstore = RecordStore.openRecordStore(storeName, false);
    	    recordstore.closeRecordStore();
    	    return true;
    	} catch (Exception ex) {
    	    return false;
    	}
        }
    
    public synchronized static void saveString(RecordStore recordstore,
	    String str, int i) {
	byte[] record;
	try {
	    // writeUTF puts a two-byte length before the text, as readUTF expects. "ab" becomes 4
	    // bytes.
	    dataOutputStream.writeUTF(str);
	} catch (IOException ex) {
	    System.out.println(ex);
	    ex.printStackTrace();
	}
	record = byteArrayOutputStream.toByteArray();
	try {
	    dataOutputStream.flush();
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
	// Reset after copying, so the next record does not carry the previous strings.
	byteArrayOutputStream.reset();
	try {
	    // addRecord takes the next free ID, not i. New records must therefore be written in
	    // ascending order to land where loadSave reads them.
	    if (i < recordstore.getNextRecordID())
		recordstore.setRecord(i, record, 0, record.length);
	    else
		recordstore.addRecord(record, 0, record.length);
	} catch (RecordStoreException ex) {
	    System.out.println(ex);
	    ex.printStackTrace();
	}
    }

 public synchronized 
    static String readString(RecordStore recordstore, int index) {
	// A missing or unreadable record yields "", never null.
	String result = "";
	byte[] data = null;
	    try {
		data = recordstore.getRecord(index);
	    } catch (InvalidRecordIDException ex) {
	    } catch (RecordStoreNotOpenException ex) {
	    } catch (RecordStoreException ex) {
	    }
	if (data != null) {
	    // 设置数据
	    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
		    data);
	    DataInputStream dataInputStream = new DataInputStream(
		    byteArrayInputStream);
	    // 设置数据完成
	    try {
		result = dataInputStream.readUTF();
	    } catch (IOException ex) {
		ex.printStackTrace();
	    }
	}

	return result;
    }
    
 public static void closeStore(RecordStore rs) throws 
	RecordStoreNotOpenException, RecordStoreException 
{
    // An empty store is deleted, so recordStoreExists reports false afterwards. The name is read
    // first because the store must still be open.
    if (rs.getNumRecords() == 0) 
    {
        String name = rs.getName();
        rs.closeRecordStore();
        RecordStore.deleteRecordStore(name);
    } else {
        rs.closeRecordStore();
    }
}
}
