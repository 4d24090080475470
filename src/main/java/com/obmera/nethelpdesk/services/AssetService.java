/*
 * Keeps the local asset tables (assets, DeviceChild and DeviceCheckList) in step with a SOAP web
 * service. Downloads split each reply on "~" into one flat list and read fixed-width records from
 * it; the width grows with the service version that settingService reports. Each record is
 * inserted or updated locally by its did. Uploads send rows marked by the local flag and flagnew
 * columns and clear those marks only when the server accepts them; when a site or device number
 * changes, tickets and info rows are moved to the new key. Every local reader takes assets.* plus
 * the assetString columns and reads them by fixed index, so all readers depend on one column
 * layout.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;
import android.text.Html;

import com.obmera.nethelpdesk.activities.AssetsPreListFragment;
import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.activities.NavDrawer;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.Attachment;
import com.obmera.nethelpdesk.model.DeviceCheckListItem;
import com.obmera.nethelpdesk.model.DeviceChild;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Info;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.model.XType;
import com.obmera.nethelpdesk.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Requests go through connection and userparser, and local reads and writes go through db. Each
 * local statement opens db and closes it again, both in the try body and in finally, so no method
 * here keeps the database open after it returns.
 */
public class AssetService implements DataServices {
	/**
	 * Read position in the current tilde-split reply. Each parsing loop sets it to 0 before it
	 * starts, and none of the calls made inside those loops touch it. Its value therefore carries
	 * no meaning from one call to the next.
	 */
	Integer dataCount = 0;
	/**
	 * A separate read position for downloadCommissionAssets. That method's loop calls
	 * getDeviceChildFromServer, which leads to getAssetsFromServerByDIDOrTicketID, and that method
	 * resets dataCount. A single shared counter would lose the commission loop's place after the
	 * first record.
	 */
	Integer comDataCount = 0;
	/**
	 * Holds the DID list built by getAssetsFromServer. It starts with -9999, so it is never empty
	 * when it is placed inside an SQL "in (...)" clause.
	 */
	String didString = "-9999";
	/**
	 * Progress target for the two full-download methods. Loader messages are sent only while this
	 * field is set.
	 */
	Dashboard dshobj = null;
    /**
     * Receives the download counts from downloadCommissionAssets. That method calls it without a
     * null check, so it needs an instance built with the NavDrawer constructor.
     */
    NavDrawer navDrawer = null;
	/**
	 * Set only by the AssetsPreListFragment constructor.
	 */
	AssetsPreListFragment assFrag = null;

	/**
	 * Fetches attachment records and their files for each asset that downloadCommissionAssets
	 * stores.
	 */
	AttachmentService attachmentService = new AttachmentService();

	/**
	 * Leaves dshobj, navDrawer and assFrag null, so the full downloads report no progress.
	 */
	public AssetService() {
	}

	/**
	 * Stores the fragment. navDrawer stays null, so this instance cannot run
	 * downloadCommissionAssets.
	 */
	public AssetService(AssetsPreListFragment aFrag) {
		this.assFrag = aFrag;
	}
    /**
     * Use this constructor before calling downloadCommissionAssets, which reports each stored
     * record to the drawer.
     */
    public AssetService(NavDrawer nvDrawer) {
        this.navDrawer = nvDrawer;
    }


    /**
     * Sends local info changes before a commission download, and fetches each downloaded asset's
     * info rows.
     */
    InfoService infoService = new InfoService();
    /**
     * Supplies the service version from getWebService, which sets every record width here. It also
     * supplies the sync settings and the ID lists sent with the full downloads.
     */
    SettingService settingService=new SettingService();

	/**
	 * Appended after "SELECT assets.*". It adds keyfield1 to keyfield3: the idata of the asset's
	 * info row (ikind 'D', same site and device number) whose sequence equals the type's
	 * tlabelseqnos, tlabelseqnos2 or tlabelseqnos3, or '' when there is none. It then adds tdesc
	 * and joins xtype on the type number. Because the extra columns follow assets.*, readers
	 * expect them at indexes 25 to 28.
	 */
	String assetString=" ,ifnull((select idata from info where ikind='D' and isite=dsite and "
	+ "inum=ddevnum and iseq=tlabelseqnos),'') as keyfield1,"
    +"ifnull((select idata from info where ikind='D' and isite=dsite and "
            + "inum=ddevnum and iseq=tlabelseqnos2),'') as keyfield2,"
            +"ifnull((select idata from info where ikind='D' and isite=dsite and "
	+ "inum=ddevnum and iseq=tlabelseqnos3),'') as keyfield3,tdesc from assets join xtype on dtype=ttypenum ";

	/**
	 * Has no body. Assets are uploaded by update, updateOne and sendToServer.
	 */
	@Override
	public void addToServer(Object data) {
	}

	/**
	 * Downloads the asset list with NHGetAllAssets2 and stores each record locally. When more than
	 * 9999 records arrive, it pages on through getAssetsInRange. The sync argument sets
	 * GetAllData, and the settings add the ID lists and the active level.
	 */
	@Override
	public void getAllDataFromServer(boolean sync) {
		String serverURL = UserInfo.getinstance().getServiceUrl()
				+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		Messages webM = null;

		String getAll;
		if (sync) {
			getAll = "TRUE";
		} else {
			getAll = "FALSE";
		}
        String getActive="0";
        String notMissingStr="";
        String missingStr="";
        // The two ID lists and the GetOnlyActive level are sent only when getAllTicketsData() is
        // 0. Otherwise both lists stay empty and the level stays "0". The lists come from
        // settingService, keyed by dsite and ddevnum in the assets table and by devicesite and
        // devicenumber.
        if (settingService.getSetting().getAllTicketsData()==0) {
            String tableName = "assets";
            notMissingStr = settingService.getNotMissingIDs2("dsite", "ddevnum", tableName, "",
                    "devicesite", "devicenumber");
            missingStr = settingService.getMissingIDs2("dsite", "ddevnum", tableName, "",
                    "devicesite", "devicenumber");

            // Maps syncMyTickets to the level sent: a setting of 1 sends 3, 2 sends 2, and any
            // other value sends 1.
            if (settingService.getSetting().getSyncMyTickets() == 1) {
                getActive = String.valueOf(3);
            } else if (settingService.getSetting().getSyncMyTickets() == 2) {
                getActive = String.valueOf(2);
            } else {
                getActive = String.valueOf(1);
            }
        }

		// GetOne_dsite is fixed at -999 for the first page. getAssetsInRange sends its own value
		// in that slot for later pages.
		String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
				+ "<soapenv:Body><urn:NHGetAllAssets2 soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
				+ "</key><DBid xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getDeviceId()
				+ "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedName()
				+ "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedPassword()
				+ "</Password><GetAllData xsi:type=\"xsd:string\">"
				+ getAll
				+ "</GetAllData><GetOnlyActive xsi:type=\"xsd:int\">"
				+ getActive
				+ "</GetOnlyActive><GetStr xsi:type=\"xsd:string\">"
				+ missingStr
				+ "</GetStr><downloadedstr xsi:type=\"xsd:string\">"
				+ notMissingStr
				+ "</downloadedstr><GetOne_dsite xsi:type=\"xsd:int\">-999</GetOne_dsite></urn:NHGetAllAssets2></soapenv:Body></soapenv:Envelope>";

		// The reply is parsed before the connection is closed. A failure to close is only printed
		// and does not stop the parse.
		InputStream in = connection.getInPutStream(serverURL, webMessage);
		webM = userparser.userParser(in);
		try {
			connection.CloseConnection();
		} catch (Exception e) {
			System.out.println(e);
		}

        // fields per asset record for the oldest service version
        int fieldCount = 8;

        Integer totalAssetsRec = 0;
        Integer maxDIDRec = 0;

		// Local rows change only when the reply status is true. A failed request leaves the tables
		// as they were.
		if (webM.isStatus()) {
			if (webM.getData() != null && !webM.equals("")) {
				// Records follow one another in the flat list with no separator between them, so
				// only the field position shows where each record starts.
				String[] splitResult = Utils.split(webM.getData(), "~");
				if (splitResult != null) {
					// k is the expected record count used in the progress text: the field count
					// divided by the width for the current version. For example, 110 fields above
					// version 5.9 (width 11) give 10, which becomes 11 after the increment below.
					int k = splitResult.length / fieldCount;
                    if (settingService.getWebService() > 4.55) {
                        k = splitResult.length / (fieldCount + 1);
                    }
                    if (settingService.getWebService() > 5.3) {
                        k = splitResult.length / (fieldCount + 2);
                    }
                    if (settingService.getWebService() > 5.9) {
                        k = splitResult.length / (fieldCount + 3);
                    }
					k++;
					dataCount = 0;
					int i = 0;
					// Each pass reads one record. The first two fields are parsed in their own try
					// blocks, so a bad device number or site is printed, that value is left unset,
					// and the rest of the record is still read.
					while (dataCount < splitResult.length) {
						int recStart = dataCount;

						Asset asset = new Asset();

						try {
							asset.setDdevnum(Integer
									.parseInt(splitResult[dataCount++]));
						} catch (Exception e) {
							System.out
									.println("Exception on Asset sevive geting t1 ====="
											+ e);
						}
						try {
							asset.setDsite(Integer
									.parseInt(splitResult[dataCount++]));

						} catch (Exception e) {
							System.out
									.println("Exception on Asset sevive geting ====="
											+ e);
						}
						// Fields three to eight are always present. The memo, the commissioned
						// value and the commission date follow only above 4.55, 5.3 and 5.9
						// respectively, which matches the width that assetRecordWidth computes.
						try {

							asset.setDinvno(splitResult[dataCount++]);
							asset.setDtype(Integer
									.parseInt(splitResult[dataCount++]));
                            asset.setDid(Integer.parseInt(splitResult[dataCount++]));
                            // The largest did in this batch becomes the argument for the next page
                            // if the batch turns out to be full.
                            if (asset.getDid() > maxDIDRec) {
                                maxDIDRec = asset.getDid();
                            }
                            asset.setAssetprioritydesc(splitResult[dataCount++]);
                            asset.setDwarrantystartdate(splitResult[dataCount++]);
                            asset.setDwarrantyenddate(splitResult[dataCount++]);
                            if (settingService.getWebService() > 4.55) {
                                asset.setDMemo(splitResult[dataCount++]);
                                // Memo newlines travel as %0A. sendToServer encodes them that way,
                                // and this line turns them back into newlines.
                                asset.setDMemo(asset.getDMemo().replace("%0A", "\n"));
                                if (settingService.getWebService() > 5.3) {
                                    asset.setdcommissioned(Integer
                                            .parseInt(splitResult[dataCount++]));
                                    if (settingService.getWebService() > 5.9) {
                                        asset.setdCommissionDate(splitResult[dataCount++]);
                                    }
                                }
                            } else {
                                // At or below 4.55 the reply has no memo field, so the memo is
                                // stored empty.
                                asset.setDMemo("");
                            }
							// Rows from the server are stored with both local marks cleared, so
							// update() does not send them back.
							asset.setFlag(0);
							asset.setFlagnew(0);
                            // inList is not in the reply. Copying it from the stored row keeps its
                            // value across the overwrite that updateExistingData makes.
                            Asset existingAsset=getAssetByDID(asset.getDid());

                            if (existingAsset!=null){
                                asset.setinList(existingAsset.getinList());
                            }

						} catch (Exception e) {
							System.out
									.println("Exception on Asset service getting t2 ====="
											+ e);
							// A record that does not parse is skipped whole, so the next one is read from its own first field.
							dataCount = recStart + assetRecordWidth();
							// For example, at width 9 a record that starts at field 18 and fails
							// resumes at field 27, wherever the failure left dataCount.
							continue;
						}

						// The did decides between insert and update, so an asset whose site or
						// device number changed on the server still updates its existing row.
						if (!isAlreadyExist(asset)) {
							addNewRecordInDB(asset);
						} else {
							updateExistingData(asset);
						}

						i++;
						// i counts only records that were stored. Records skipped by the catch
						// above do not raise it.
						String msg = "Total Assets loaded from server " + i + "/"
								+ k;
						if (dshobj != null) {
							dshobj.setLoaderMessage(msg);
						}
                        totalAssetsRec=i;
					}
				}
			}
		}
   // More than 9999 stored records are treated as a full page. The next page is requested with the
   // largest did seen, and getAssetsInRange repeats this while each further page is also full.
   if (totalAssetsRec>9999) {
       getAssetsInRange(maxDIDRec,1);
   }

		// A short pause before returning. An interruption is ignored.
		try {
			Thread.sleep(200);

		} catch (Exception e) {

		}

	}

    /** Fields per record of the asset downloads: 8, and one more each above versions 4.55, 5.3 and 5.9. */
    private int assetRecordWidth() {
        Double version = settingService.getWebService();
        // For example, a version of 5.5 is not above 5.9 or 5.3 but is above 4.55, so the width is
        // 8 + 1 = 9.
        return 8 + (version > 5.9 ? 3 : version > 5.3 ? 2 : version > 4.55 ? 1 : 0);
    }

    /**
     * Fetches one further page of the full download. The request matches getAllDataFromServer
     * except that GetAllData is always TRUE and the site argument fills GetOne_dsite;
     * getAllDataFromServer passes its largest did there, with page 1.
     */
    public void getAssetsInRange(Integer site,Integer page) {
        String serverURL = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        Messages webM = null;

        String getAll = "TRUE";

        String getActive="0";
        String notMissingStr="";
        String missingStr="";
        if (settingService.getSetting().getAllTicketsData()==0) {
            String tableName = "assets";
            notMissingStr = settingService.getNotMissingIDs2("dsite", "ddevnum", tableName, "",
                    "devicesite", "devicenumber");
            missingStr = settingService.getMissingIDs2("dsite", "ddevnum", tableName, "",
                    "devicesite", "devicenumber");

            if (settingService.getSetting().getSyncMyTickets() == 1) {
                getActive = String.valueOf(3);
            } else if (settingService.getSetting().getSyncMyTickets() == 2) {
                getActive = String.valueOf(2);
            } else {
                getActive = String.valueOf(1);
            }
        }

        String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
                + "<soapenv:Body><urn:NHGetAllAssets2 soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
                + "</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password><GetAllData xsi:type=\"xsd:string\">"
                + getAll
                + "</GetAllData><GetOnlyActive xsi:type=\"xsd:int\">"
                + getActive
                + "</GetOnlyActive><GetStr xsi:type=\"xsd:string\">"
                + missingStr
                + "</GetStr><downloadedstr xsi:type=\"xsd:string\">"
                + notMissingStr
                + "</downloadedstr><GetOne_dsite xsi:type=\"xsd:int\">"
                + site+"</GetOne_dsite></urn:NHGetAllAssets2></soapenv:Body></soapenv:Envelope>";

        InputStream in = connection.getInPutStream(serverURL, webMessage);
        webM = userparser.userParser(in);
        try {
            connection.CloseConnection();
        } catch (Exception e) {
            System.out.println(e);
        }

        // fields per asset record for the oldest service version
        int fieldCount = 8;

        Integer totalAssetsRec = 0;
        Integer maxDIDRec = 0;
        if (webM.isStatus()) {
            if (webM.getData() != null && !webM.equals("")) {
                String[] splitResult = Utils.split(webM.getData(), "~");
                if (splitResult != null) {
                    // k is used only in the progress message below.
                    int k = splitResult.length / fieldCount;
                    if (settingService.getWebService() > 4.55) {
                        k = splitResult.length / (fieldCount + 1);
                    }
                    if (settingService.getWebService() > 5.3) {
                        k = splitResult.length / (fieldCount + 2);
                    }

                    dataCount = 0;
                    int i = 0;
                    // Records are parsed field for field as in getAllDataFromServer, including the
                    // skip to recStart plus the record width when parsing fails.
                    while (dataCount < splitResult.length) {
                        int recStart = dataCount;

                        Asset asset = new Asset();

                        try {
                            asset.setDdevnum(Integer
                                    .parseInt(splitResult[dataCount++]));
                        } catch (Exception e) {
                            System.out
                                    .println("Exception on Asset sevive geting t1 ====="
                                            + e);
                        }
                        try {
                            asset.setDsite(Integer
                                    .parseInt(splitResult[dataCount++]));

                        } catch (Exception e) {
                            System.out
                                    .println("Exception on Asset sevive geting ====="
                                            + e);
                        }
                        try {

                            asset.setDinvno(splitResult[dataCount++]);
                            asset.setDtype(Integer
                                    .parseInt(splitResult[dataCount++]));
                            asset.setDid(Integer.parseInt(splitResult[dataCount++]));
                            if (asset.getDid() > maxDIDRec) {
                                maxDIDRec = asset.getDid();
                            }
                            asset.setAssetprioritydesc(splitResult[dataCount++]);
                            asset.setDwarrantystartdate(splitResult[dataCount++]);
                            asset.setDwarrantyenddate(splitResult[dataCount++]);
                            if (settingService.getWebService() > 4.55) {
                                asset.setDMemo(splitResult[dataCount++]);
                                asset.setDMemo(asset.getDMemo().replace("%0A", "\n"));
                                if (settingService.getWebService() > 5.3) {
                                    asset.setdcommissioned(Integer
                                            .parseInt(splitResult[dataCount++]));
                                    if (settingService.getWebService() > 5.9) {
                                        asset.setdCommissionDate(splitResult[dataCount++]);
                                    }
                                }
                            } else {
                                asset.setDMemo("");
                            }
                            asset.setFlag(0);
                            asset.setFlagnew(0);
                            Asset existingAsset=getAssetByDID(asset.getDid());

                            if (existingAsset!=null){
                                asset.setinList(existingAsset.getinList());
                            }

                        } catch (Exception e) {
                            System.out
                                    .println("Exception on Asset service getting t2 ====="
                                            + e);
                            // A record that does not parse is skipped whole, so the next one is read from its own first field.
                            dataCount = recStart + assetRecordWidth();
                            continue;
                        }

                        if (!isAlreadyExist(asset)) {
                            addNewRecordInDB(asset);
                        } else {
                            updateExistingData(asset);
                        }

                        i++;
                        // Adds the page offset to the progress text. For example, page 1 with i =
                        // 5 and k = 100 shows 10005/10101.
                        String msg = "Total Assets loaded from server " + (page*10000+i) + "/"
                                + (k+1+page*10000);
                        if (dshobj != null) {
                            dshobj.setLoaderMessage(msg);
                        }
                        totalAssetsRec=i;
                    }
                }
            }
        }
        // The recursion stops at the first page of 9999 or fewer records. Each level passes on the
        // largest did from its own batch.
        if (totalAssetsRec>9999) {
            getAssetsInRange(maxDIDRec,page+1);
        }

        try {
            // A longer pause than after the first page. An interruption is ignored.
            Thread.sleep(500);

        } catch (Exception e) {

        }

    }

    /**
     * Replaces the local set of commission assets (inlist = 1) with the server's list. For each
     * asset it also fetches relations, check lists, attachments with any missing files, and info
     * rows. It returns how many records were stored, and it reports progress to navDrawer as it
     * goes.
     */
    public Integer downloadCommissionAssets(String attachmentDir4, String attachmentDir10) {
        Integer downloaded = 0;
        // Pending asset, check list and info changes are sent first. deleteCommissionAssets below
        // removes every inlist = 1 row, so any unsent edits on those rows would otherwise be lost.
        update();
        updateCheckList();
        infoService.update();

        String serverURL = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        Messages webM = null;

        String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
                + "<soapenv:Body><urn:NHGetAllCommissionAssets soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
                + "</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password></urn:NHGetAllCommissionAssets></soapenv:Body></soapenv:Envelope>";

        InputStream in = connection.getInPutStream(serverURL, webMessage);
        webM = userparser.userParser(in);
        try {
            connection.CloseConnection();
        } catch (Exception e) {
            System.out.println(e);
        }

        // The delete runs only after a successful reply, so a failed request leaves the previous
        // commission set in place.
        if (webM.isStatus()) {
            deleteCommissionAssets();
            if (webM.getData() != null && !webM.equals("")) {
                String[] splitResult = Utils.split(webM.getData(), "~");
                if (splitResult != null) {
                    // Records here are 11 fields above 5.9 and 10 otherwise. For example, 55
                    // fields above 5.9 give a total of 5 for the progress display.
                    Integer total;
                    if (settingService.getWebService() > 5.9) {
                        total = splitResult.length / 11;
                    } else {
                        total = splitResult.length / 10;
                    }
                    navDrawer.updateDownloads(downloaded, total);
                    comDataCount = downloaded;
                    // All fields of a record are parsed in one try block, so any bad field drops
                    // the whole record and it is not counted.
                    while (comDataCount < splitResult.length) {
                        int recStart = comDataCount;

                        Asset asset = new Asset();
                        try {
                            asset.setDdevnum(Integer.parseInt(splitResult[comDataCount++]));
                            asset.setDsite(Integer.parseInt(splitResult[comDataCount++]));
                            asset.setDinvno(splitResult[comDataCount++]);
                            asset.setDtype(Integer.parseInt(splitResult[comDataCount++]));
                            asset.setDid(Integer.parseInt(splitResult[comDataCount++]));
                            asset.setAssetprioritydesc(splitResult[comDataCount++]);
                            asset.setDwarrantystartdate(splitResult[comDataCount++]);
                            asset.setDwarrantyenddate(splitResult[comDataCount++]);
                            asset.setDMemo(splitResult[comDataCount++]);
                            asset.setDMemo(asset.getDMemo().replace("%0A", "\n"));
                            asset.setdcommissioned(Integer.parseInt(splitResult[comDataCount++]));
                            if (settingService.getWebService() > 5.9) {
                                asset.setdCommissionDate(splitResult[comDataCount++]);
                            }
                            // Every stored record is marked inList 1. deleteCommissionAssets uses
                            // that mark to find these rows on the next run.
                            asset.setinList(1);
                            asset.setFlag(0);
                            asset.setFlagnew(0);
                        } catch (Exception e) {
                            System.out
                                    .println("Exception on Asset service getting t2 ====="
                                            + e);
                            // A record that does not parse is skipped whole, so the next one is read from its own first field.
                            comDataCount = recStart + (settingService.getWebService() > 5.9 ? 11 : 10);
                            // For example, above 5.9 a record that starts at field 22 and fails
                            // resumes at field 33.
                            continue;
                        }

                        if (!isAlreadyExist(asset)) {
                            addNewRecordInDB(asset);
                        } else {
                            updateExistingData(asset);
                        }

                        // getDeviceChildFromServer stores this asset's relations, downloads the
                        // linked assets and returns their DIDs, or "" when there are none. Those
                        // DIDs then get their check lists, and the next call fetches this asset's
                        // own check list.
                        getDeviceCheckListFromServer(getDeviceChildFromServer("", asset.getDid()), -1);
                        getDeviceCheckListFromServer("", asset.getDid());
                        // Attachment records of kinds 4 and 10 are fetched for this asset. The
                        // loops below then download the files.
                        attachmentService.getAttachments(4, asset.getDid(), true);
                        attachmentService.getAttachments(10, asset.getDid(), true);

                        // download attachment files that are not yet stored locally
                        List<Attachment> attachments = attachmentService.getDBAttachments(4, asset.getDid());
                        for (int i = 0; i < attachments.size(); i++) {
                            Attachment attachment = attachments.get(i);
                            // A file counts as present when attachmentDir + ATID + "/" + filename
                            // exists. Both directory arguments therefore need their own trailing
                            // separator.
                            if (!new File(attachmentDir4 + attachment.getATID() + "/"
                                    + attachment.getATFilename()).exists()) {
                                attachmentService.getBlob(attachment.getATID(), attachmentDir4);
                            }
                        }
                        attachments.clear();
                        List<Attachment> attachments10 = attachmentService.getDBAttachments(10, asset.getDid());
                        for (int i = 0; i < attachments10.size(); i++) {
                            Attachment attachment = attachments10.get(i);
                            if (!new File(attachmentDir10 + attachment.getATID() + "/"
                                    + attachment.getATFilename()).exists()) {
                                attachmentService.getBlob(attachment.getATID(), attachmentDir10);
                            }
                        }
                        // Info rows are fetched by site and device number once the asset row
                        // exists locally.
                        infoService.getOneData(asset.getDsite(), asset.getDdevnum());
                        downloaded++;
                        navDrawer.updateDownloads(downloaded, total);
                    }
                }
            }
        }
        // After the loop, assets the server reports as inactive are removed along with their
        // relations and check lists. The drawer then receives -1, -1.
        checkInactiveAssets();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        navDrawer.updateDownloads(-1, -1);
        return downloaded;
    }
	
	/**
	 * Writes only to the local assets table, with no request sent. It sets the site, inventory
	 * number and Dinfo1 to Dinfo10 on the row matched by site and device number; the SET values
	 * are bound, while the WHERE values are placed into the SQL text.
	 */
	@Override
	public void updateDataToServer(Object data) {
		Asset asset = (Asset) data;
		udateAssetByQuery(
				"UPDATE assets set  dsite=?, dinvno=?, Dinfo1=?, Dinfo2=?, Dinfo3=?, Dinfo4=?, Dinfo5=?, Dinfo6=?, Dinfo7=?, Dinfo8=?, Dinfo9=?, Dinfo10=? where dsite ="
						+ asset.getDsite() + " and ddevnum =" + asset.getDdevnum(), new String[] {
						asset.getDsite() + "", asset.getDinvno() + "", asset.getDinfo1() + "",
						asset.getDinfo2() + "", asset.getDinfo3() + "", asset.getDinfo4() + "",
						asset.getDinfo5() + "", asset.getDinfo6() + "", asset.getDinfo7() + "",
						asset.getDinfo8() + "", asset.getDinfo9() + "", asset.getDinfo10() + "" });
	}

	/**
	 * Runs one bound statement. It returns false on any exception and true otherwise, and the
	 * close in finally runs on both paths.
	 */
	private boolean udateAssetByQuery(String sql, String[] values) {
		try {
			db.open();
			db.executeInsert(sql, values);
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}


    /**
     * Lists every type number with its description. On an error, it returns whatever was read
     * before the failure, which may be nothing.
     */
    public List<XType> getTypeIDAndDesc() {
        List<XType> xAsset = new ArrayList<XType>();
        try {
            db.open();
            Cursor cursor = db.executeSelect(" SELECT ttypenum,tdesc from xType ");
            if (cursor.moveToFirst()) {
                do {
                    XType xType = new XType();
                    xType.setTTypeNum(cursor.getInt(0));
                    xType.setTDesc(cursor.getString(1));
                    xAsset.add(xType);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();

        } catch (Exception e) {
            System.out.println("type/asset Servive execute Qury===="
                    + e.toString());
        } finally {
            db.close();
        }

        return xAsset;

    }
    /**
     * Returns "-9999" followed by ",did" for each local asset, for example "-9999,4,17".
     * checkInactiveAssets sends this string as its downloaded list.
     */
    public String  getAllAssetsDID() {
        return getAssetDIDStringByQuery("SELECT did from assets");
    }
    /**
     * Returns null when no local row has this did. Callers use that null to choose an insert or to
     * start from a new Asset.
     */
    public Asset getAssetByDID(int did) {
        Asset asset=getAssetByQuery("SELECT assets.* "+ assetString+" where did="
                + did);
        return asset;
    }
    /**
     * Single quotes are doubled so the inventory number stays one SQL string literal. Only the
     * first matching row is returned.
     */
    public Asset getAssetByDInvno(String invno) {
        Asset asset=getAssetByQuery("SELECT assets.* "+ assetString+" where dinvno='"
                + invno.replace("'", "''")+"'");
        return asset;
    }


    /**
     * Looks up the asset by its site and device number pair, and returns null when there is none.
     */
    public Asset getAssetByDSiteDDevnunm(int site, int devNum) {

        Asset asset = getAssetByQuery("SELECT assets.*  " + assetString + " where dsite=" + site + " and ddevnum =" + devNum);
        return asset;
    }

	/**
	 * Returns the highest device number at the site plus one. For example, a site holding 3 and 7
	 * gives 8, and an empty site or a query error gives 1.
	 */
	public int getNextDDevnum(int site) {
		String qs = "SELECT ddevnum from assets where dsite=" + site + " order by ddevnum desc limit 1";
		Integer i = new Integer(0);
		try {
			db.open();
			Cursor cursor = db.executeSelect(qs);
			if (cursor.moveToFirst()) {
				i = cursor.getInt(0);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
		return i + 1;
	}
	
	/**
	 * Returns "-1" followed by each id from the comma list that has no local row. For example, "5,
	 * 9, 12" with only 9 stored gives "-1,5,12".
	 */
	private String getDIDStringNotDownloaded(String did) {
		String dIDStr = "-1";
		String qs = "SELECT did from assets where did in ("+did+")";
		// Splitting on commas with the spaces around them removed lets each id be compared as text
		// with the cursor value.
		String[] didArray=did.split("\\s*,\\s*");
		// Arrays.asList returns a fixed-size list backed by the array. set works on it, so ids
		// that are found are blanked rather than removed.
		List<String> didList = Arrays.asList(didArray);
		try {
			db.open();
			Cursor cursor = db.executeSelect(qs);
			if (cursor.moveToFirst()) {
				do {
					for (int i=0;i<didList.size();i++) {
						if (didList.get(i).toString().equalsIgnoreCase(cursor.getString(0))) {
							didList.set(i,"");
						}
					}
				} while (cursor.moveToNext());
			} 
			cursor.close();
			db.close();
		} catch (Exception e) {			
		} finally {
			db.close();
		}
		
		for (int i=0;i<didList.size();i++) {
			if (!didList.get(i).isEmpty()){
				dIDStr=dIDStr.concat(","+didList.get(i));
			}
		}
		return  dIDStr;
	}
	
	/**
	 * Returns the type number whose description matches exactly. Quotes are doubled for the
	 * literal, and the result is 0 when nothing matches or the query fails.
	 */
	public int getTypeByDesc(String desc) {
		desc=desc.replace("'", "''");
		String qs = "SELECT ttypenum from xtype where tdesc='" + desc+"'";
		Integer i = new Integer(0);
		try {
			db.open();
			Cursor cursor = db.executeSelect(qs);
			if (cursor.moveToFirst()) {
				i = cursor.getInt(0);
			}
			
			cursor.close();
			db.close();
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
		return i;
	}
	/**
	 * Returns the description of the given type number, or "" if the query throws.
	 */
	public String getAssetType(int id) {
		String desc = "SELECT tdesc from xtype where ttypenum="+id;
		try {
			db.open();
			Cursor cursor = db.executeSelect(desc);
			if (cursor.moveToFirst()) {
				do {
					desc=cursor.getString(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			desc="";
		} finally {
			db.close();
		}
		return desc;
	}

	/**
	 * Turns a position in the alphabetical type list into that type's number. It orders by tdesc
	 * asc, as getAllAssetTypes does, so an index into that array maps back correctly. For example,
	 * types "Pump" 7 and "Fan" 3 give 3 for position 0; a position out of range returns 0.
	 */
	public Integer  getAssetTypeIDFromPos(Integer pos) {
		String qs = "SELECT tdesc,ttypenum from xtype order by tdesc asc";
		Integer index = 0;
		Integer desc = 0;
		try {
			db.open();
			Cursor cursor = db.executeSelect(qs);
			if (cursor.moveToFirst()) {
				do {
					if (index.equals(pos)) {
						desc = cursor.getInt(1);
					}
					index++;
				} while (cursor.moveToNext());
			} 
			cursor.close();
			db.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return desc;
	}
	
	/**
	 * Returns the descriptions in alphabetical order. The array is sized by getNumberOfAssetTypes,
	 * which runs as a separate query before this one.
	 */
	public String[] getAllAssetTypes() {
		String qs = "SELECT tdesc from xtype order by tdesc asc";
		Integer totalTypes= getNumberOfAssetTypes();
		String[] assets = new String[totalTypes];
		Integer index = 0;
		try {
			db.open();
			Cursor cursor = db.executeSelect(qs);
			if (cursor.moveToFirst()) {
				do {
					assets[index] = cursor.getString(0);
					index++;
				} while (cursor.moveToNext());
			} 
			cursor.close();
			db.close();
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
		return assets;
	}
	
	/**
	 * Returns the row count of xtype, or 0 when the table is empty or the query fails.
	 */
	public Integer getNumberOfAssetTypes() {
		String qs = "SELECT tdesc from xtype ";
		Integer totalTypes= 0;
		try {
			db.open();
			Cursor cursor = db.executeSelect(qs);
			if (cursor.moveToFirst()) {
				totalTypes= cursor.getCount();
			} 
			cursor.close();
			db.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return totalTypes;
	}
	/**
	 * Builds "-9999" followed by ",id" for each row of a one-column integer query. The leading
	 * value keeps the list from ever being empty.
	 */
	private String getAssetDIDStringByQuery(String qs) {
		String assets = "-9999";
		try {
			db.open();
			Cursor cursor = db.executeSelect(qs);
			if (cursor.moveToFirst()) {
				do {
					assets=assets+","+cursor.getInt(0);
				} while (cursor.moveToNext());
			} 
			cursor.close();
			db.close();
			
			
		} catch (Exception e) {
			System.out.println("asset Servive execute Qury===="
					+ e.toString());
		} finally {
			db.close();
		}

		return assets;
	}

	/**
	 * Reads the first row of a query shaped as assets.* plus assetString into an Asset. It returns
	 * null only when the query yields no row.
	 */
	private Asset getAssetByQuery(String qs) {
		Asset asset=new Asset();
		try {
			db.open();
			Cursor cursor = db.executeSelect(qs);

			// Column 0 is not read. Columns 1 to 24 are the assets columns in table order, 25 to
			// 27 are the key fields, and 28 is the type description; adding a column to assets
			// would shift every index after it.
			if (cursor.moveToFirst()) {
					asset.setDdevnum(cursor.getInt(1));
                    asset.setDsite(cursor.getInt(2));
                    asset.setDinvno(cursor.getString(3));
                    asset.setDinfo1(cursor.getString(4));
                    asset.setDinfo2(cursor.getString(5));
                    asset.setDinfo3(cursor.getString(6));
                    asset.setDinfo4(cursor.getString(7));
                    asset.setDinfo5(cursor.getString(8));
                    asset.setDinfo6(cursor.getString(9));
                    asset.setDinfo7(cursor.getString(10));
                    asset.setDinfo8(cursor.getString(11));
                    asset.setDinfo9(cursor.getString(12));
                    asset.setDinfo10(cursor.getString(13));
                    asset.setFlag(cursor.getInt(14));
                    asset.setDtype(cursor.getInt(15));
                    asset.setDid(cursor.getInt(16));
                    asset.setAssetprioritydesc(cursor.getString(17));
                    asset.setDwarrantystartdate(cursor.getString(18));
                    asset.setDwarrantyenddate(cursor.getString(19));
                    asset.setFlagnew(cursor.getInt(20));
                    asset.setinList(cursor.getInt(21));
                    asset.setDMemo(cursor.getString(22));
                    asset.setdcommissioned(cursor.getInt(23));
                    asset.setdCommissionDate(cursor.getString(24));
					asset.setDKeyField1(cursor.getString(25));
                    asset.setDKeyField2(cursor.getString(26));
					asset.setDKeyField3(cursor.getString(27));
					asset.setTDesc(cursor.getString(28));
			}
			else {
				asset=null;
			}
			cursor.close();
			db.close();


		} catch (Exception e) {
			System.out.println("asset Servive execute Qury===="
					+ e.toString());
		} finally {
			db.close();
		}

		return asset;
	}




	/**
	 * Moves each asset to the given site through sendToServer and clears its inList. It returns 1
	 * when every asset ended with both marks clear, 0 when any stayed marked for a later upload,
	 * and -1 when the last result has no positive did.
	 */
	public Integer moveAllAssets(List<Asset> assets, Integer site) {

		Asset assetResult = new Asset();
		boolean allOnServer = true;
		for (int i = 0; i < assets.size(); i++) {
			Integer currentSite = assets.get(i).getDsite();
			assets.get(i).setDsite(site);
            assets.get(i).setinList(0);
			// Each asset is sent as an edit together with its former site. sendToServer then
			// updates the row stored under the old site and device number and moves that asset's
			// tickets and info rows.
			assetResult = sendToServer(assets.get(i),1,currentSite);
			if (assetResult.getFlag() != 0 || assetResult.getFlagnew() != 0) {
				allOnServer = false;
			}
		}
		// The did test looks only at the last asset's result. For example, with three assets where
		// the second stays marked and the last returns did 40, the result is 0.
		if (assetResult.getDid() > 0) {
			if (allOnServer) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Returns true when a relation row with this DCID and DCCID pair exists. The flag starts true
	 * and becomes false only after the query runs, so a failure while opening or querying reports
	 * true.
	 */
	public boolean isAlreadyExistChild(DeviceChild child) {

		boolean isAlreadyExist = true;
		String qs = "SELECT * FROM devicechild where dcid =" + child.getDCID()
				+ " and dccid=" + child.getDCCID();

		try {
			db.open();
			Cursor cursor = db.executeSelect(qs);
			isAlreadyExist = false;
			isAlreadyExist = cursor.moveToNext();

			cursor.close();
			db.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}

		return isAlreadyExist;
	}


	/**
	 * Returns whether an asset with this did exists, following the same pattern. A database
	 * failure reports true, which sends callers down the update path.
	 */
	public boolean isAlreadyExist(Asset asset) {

		boolean isAlreadyExist = true;
		String qs = "SELECT * FROM assets where did =" + asset.getDid();

		try {
			db.open();
			Cursor cursor = db.executeSelect(qs);
			isAlreadyExist = false;
			isAlreadyExist = cursor.moveToNext();

			cursor.close();
			db.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}

		return isAlreadyExist;
	}

    /**
     * Returns true when any field row of kind 'T' with ymoveupdatetype 1 belongs, through
     * typeinfo, to the type of an asset with inlist = 1. It returns true as well if the query
     * fails.
     */
    public boolean doMyAssetsHaveMoveUpdateFields() {
        boolean isAlreadyExist = true;
        String qs = "SELECT * FROM field where ymoveupdatetype=1 and ykind='T' and yseq in (select xfieldnos from typeinfo where  xnum in (select dtype from assets where inlist=1))";

        try {
            db.open();
            Cursor cursor = db.executeSelect(qs);
            isAlreadyExist = false;
            isAlreadyExist = cursor.moveToNext();

            cursor.close();
            db.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            db.close();
        }

        return isAlreadyExist;
    }
    /**
     * Asks the same question for one asset's type, found by its did.
     */
    public boolean doesAssetHaveMoveUpdateFields(Integer did) {
        boolean isAlreadyExist = true;
        String qs = "SELECT * FROM field where ymoveupdatetype=1 and ykind='T' and yseq in (select xfieldnos from typeinfo where  xnum = (select dtype from assets where did="+did+"))";

        try {
            db.open();
            Cursor cursor = db.executeSelect(qs);
            isAlreadyExist = false;
            isAlreadyExist = cursor.moveToNext();

            cursor.close();
            db.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            db.close();
        }

        return isAlreadyExist;
    }

	/**
	 * A check list row is identified by its dcdid and dcseq pair. A failure reports true.
	 */
	public boolean isAlreadyExistCheckList(DeviceCheckListItem item) {

		boolean isAlreadyExist = true;
		String qs = "SELECT * FROM DeviceCheckList where dcdid =" + item.getDCDID() + " and dcseq="+item.getDCSeq();

		try {
			db.open();
            Cursor cursor = db.executeSelect(qs);
			isAlreadyExist = false;
			isAlreadyExist = cursor.moveToNext();
			cursor.close();
			db.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}

		return isAlreadyExist;
	}

	/**
	 * Matches on site and device number. The flag starts false, so a failure here reports false,
	 * unlike isAlreadyExist.
	 */
	public boolean isAlreadyExistBySite(Asset asset) {

		boolean isAlreadyExist = false;
		String qs = "SELECT * FROM assets where dsite =" + asset.getDsite()
				+ " and ddevnum=" + asset.getDdevnum();

		try {
			db.open();

			Cursor cursor = db.executeSelect(qs);
			isAlreadyExist = cursor.moveToNext();

			cursor.close();
			db.close();

		} catch (Exception e) {
		} finally {
			db.close();
		}

		return isAlreadyExist;
	}

	/**
	 * Matches on did, like isAlreadyExist, but a failure reports false.
	 */
	public boolean isAlreadyExistByDID(Asset asset) {

		boolean isAlreadyExist = false;
		String qs = "SELECT * FROM assets where did =" + asset.getDid();

		try {
			db.open();

			Cursor cursor = db.executeSelect(qs);
			isAlreadyExist = cursor.moveToNext();

			cursor.close();
			db.close();

		} catch (Exception e) {
		} finally {
			db.close();
		}

		return isAlreadyExist;
	}

	/**
	 * Returns true when the assets table holds at least one row, and false on an error.
	 */
	@Override
	public boolean isAnyExist() {

		boolean isAlreadyExist = false;
		String qs = "SELECT * FROM assets";

		try {
			db.open();

			Cursor cursor = db.executeSelect(qs);
			isAlreadyExist = cursor.moveToFirst();

			cursor.close();
			db.close();

		} catch (Exception e) {
		} finally {
			db.close();
		}

		return isAlreadyExist;
	}

    /**
     * Deletes every check list row of one asset. getDeviceCheckListFromServer calls it with 0
     * before storing a reply.
     */
    public boolean deleteCheckList(Integer did) {

        try {
            db.open();
            db.executeUpdate("delete from deviceCheckList where dcdid = "+ did);
            db.close();
        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Removes the inlist = 1 assets, then the relations and check lists left without an asset.
     */
    public boolean deleteCommissionAssets() {
        boolean isDeleted = true;

        try {
            db.open();
            db.executeUpdate("delete from assets where inlist = 1");
            db.close();
        } catch (Exception e) {
            isDeleted = false;
        } finally {
            db.close();
        }
        try {
            db.open();
            // This step runs after the asset delete so that it checks against the reduced asset
            // set. A relation is dropped when either of its ends is gone.
            db.executeUpdate("delete from DeviceChild where dcid not in (select did from assets) or dccid not in  (select did from assets)");
            db.close();
        } catch (Exception e) {
            isDeleted = false;
        } finally {
            db.close();
        }
        try {
            db.open();
            db.executeUpdate("delete from deviceCheckList where dcdid not in (select did from assets)");
            db.close();
        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }

        // Returns false when any step failed. A failure in the third step returns straight away.
        return isDeleted;
    }

	/**
	 * Deletes every asset row. It returns false if the delete throws.
	 */
	public boolean deleteAllFromAssets() {

		try {
			db.open();
			db.deleteAllFromTable("assets");
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}

		return true;
	}

    /**
     * Changes only the dtype of the row with this did; every other column, including inList and
     * the memo, stays as stored. Unlike updateExistingData, it does not remap info rows.
     */
    public void updatePartialExistingData(Object data)  {
        Asset asset = (Asset) data;

        getAssetByDID(asset.getDid());


        udateAssetByQuery("UPDATE assets set  dtype=?  where did ="
                        + asset.getDid(),
                new String[] { asset.getDtype()+""});
    }
	/**
	 * Overwrites the downloadable columns of the row with this did, and then remaps info rows if
	 * the type changed.
	 */
	public void updateExistingData(Object data)  {

		Asset asset = (Asset) data;
		
		// The stored row is read before the overwrite so that its old type is still available for
		// the comparison below.
		Asset existingAsset = getAssetByDID(asset.getDid());

		udateAssetByQuery("UPDATE assets set dcommissioned=?,ddevnum=?, dsite=?, dinvno=?, dtype=?, assetprioritydesc=?, dwarrantystartdate=?, dwarrantyenddate=?, flag=?, flagnew=?,   dmemo=?, inlist=?, dcommissiondate=? where did ="
						+ asset.getDid(),
				new String[] {  asset.getdcommissioned()+"",asset.getDdevnum() + "", asset.getDsite() + "",
						asset.getDinvno() + "", asset.getDtype() + "", asset.getAssetprioritydesc() + "",
						asset.getDwarrantystartdate() + "", asset.getDwarrantyenddate() + "" ,
						asset.getFlag()  + "",  asset.getFlagnew()  + "",  asset.getDMemo()  + "" ,
                        asset.getinList()  + "",  asset.getdCommissionDate()  + ""  });

        // A type change moves the asset's info sequence numbers from the old type's field layout
        // to the new one.
        if (existingAsset!=null && asset.getDtype()!= existingAsset.getDtype()) {
            updateInfoAfterTypeChange(asset.getDtype(),existingAsset.getDtype(),asset.getDsite(),asset.getDdevnum());
        }
	}

	/**
	 * Sends every asset that has a pending local edit (flag above 0) to the server, one request
	 * per asset.
	 */
	public void update() {

		List<Asset> assetsList = getAllAssetsForUpdate();

		for (int i = 0; i < assetsList.size(); i++) {
			updateToServer(assetsList.get(i));
		}
	}

    /**
     * Sends a single asset through the same path as update().
     */
    public void updateOne(Asset asset) {
            updateToServer(asset);
    }

    /**
     * Sends every check list row whose flag is above 0.
     */
    public void updateCheckList() {

        List<DeviceCheckListItem> itemsList = getAllAssetsCheckListsForUpdate();

        for (int i = 0; i < itemsList.size(); i++) {
            updateToCheckListServer(itemsList.get(i));
        }
    }

    /**
     * Sends each check list item stored under olddid after setting its DCDID to did. The items are
     * changed in memory before they are sent.
     */
    public void updateCheckListForNewAsset(Integer did,Integer olddid) {

        List<DeviceCheckListItem> itemsList = getAllAssetsCheckListsByDID(olddid);

        for (int i = 0; i < itemsList.size(); i++) {
            itemsList.get(i).setDCDID(did);
            updateToCheckListServer(itemsList.get(i));
        }
    }

    /**
     * Sends only the flagged check list rows of one asset.
     */
    public void updateCheckListForAsset(Integer did) {

        List<DeviceCheckListItem> itemsList = getAllAssetsCheckListsByDIDForUpdate(did);

        for (int i = 0; i < itemsList.size(); i++) {
            updateToCheckListServer(itemsList.get(i));
        }
    }

    /**
     * Inserts one check list item on the server with NHInsertDeviceCheckList, then writes the item
     * back to the local table.
     */
    public int updateToCheckListServer(DeviceCheckListItem item) {
        int id = -1;
        String serverURL = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        Messages webM = null;

        // Text fields are trimmed, have runs of spaces reduced to one, and are HTML-escaped before
        // they go into the XML. For example, "  a   b " becomes "a b".
        String valueElement="<Value xsi:type=\"urn:TNetHDSurvey\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">"
                + "\n<DCDID xsi:type=\"xsd:int\">"
                + item.getDCDID()
                + "</DCDID>"
                + "\n<DCSeq xsi:type=\"xsd:int\">"
                + item.getDCSeq()
                + "</DCSeq>"
                + "\n<DCDescription xsi:type=\"xsd:int\">"
                + Html.escapeHtml(item.getDCDescription().trim().replaceAll(" +", " "))
                + "</DCDescription>"
                + "\n<DCHint xsi:type=\"xsd:string\">"
                + Html.escapeHtml(item.getDCHint().trim().replaceAll(" +", " "))
                + "</DCHint>"
                + "\n<DCNote xsi:type=\"xsd:string\">"
                + Html.escapeHtml(item.getDCNote().trim().replaceAll(" +", " ")) + "</DCNote>"
                + "\n<DCStatus xsi:type=\"xsd:string\">"
                + item.getDCStatus() + "</DCStatus>"
                + "\n<DCValue xsi:type=\"xsd:string\">"
                + Html.escapeHtml(item.getDCValue().trim().replaceAll(" +", " ")) + "</DCValue>"
                + "\n<DCType xsi:type=\"xsd:int\">"
                + item.getDCType() + "</DCType>\n"
                + "</Value>";

        String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
                + "<soapenv:Body><urn:NHInsertDeviceCheckList soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
                + "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
                + "</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password>"
                + valueElement
                + "\n</urn:NHInsertDeviceCheckList></soapenv:Body></soapenv:Envelope>";

        InputStream in = connection.getInPutStream(serverURL, webMessage);

        webM = userparser.userParser(in);
        // Only a true status with a positive id clears the flag and changed marks. The local row
        // is rewritten either way, so a failed item keeps its flag and is sent again by the next
        // updateCheckList.
        if (webM.isStatus() && webM.getId()>0) {
            id = (int) webM.getId();
            item.setflag(0);
            item.setchanged(0);
        }
        updateAssetCheckList(item);
        // Returns the server id, or -1 when the insert was not accepted.
        return id;
    }
	
	/**
	 * Uploads one locally marked asset. flagnew decides between NHAddAsset and NHUpdateAsset; on
	 * success, the server's numbers are stored and both marks are cleared.
	 */
	private void updateToServer(Asset asset) {

        Integer currentSite = asset.getDsite();
        Integer currentDevnum = asset.getDdevnum();
		String serverURL = UserInfo.getinstance().getServiceUrl()
				+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		Messages webM = null;
		String valueElement = "";
		String mode = "NHUpdateAsset";
		int flagNew = asset.getFlagnew();
		Integer newm = 1;
		String nextID = "";

		// flagnew 1 means the server has not yet accepted the asset, so it is added without a Did.
		// Any other value updates the asset by its Did.
		if (flagNew == (Integer) 1) {
			newm = 1;
		} else {
			newm = 0;
		}

        if (newm == (Integer) 1) {
            nextID = "";
            mode = "NHAddAsset";
        } else {
			nextID = "<Did xsi:type=\"xsd:int\">" + asset.getDid()
					+ "</Did>\n";
		}

        // Empty warranty dates are sent as the fixed default value. Stored dates are sent as they
        // are, whereas sendToServer converts them from display format.
        String startDate= asset.getDwarrantystartdate();
        if (startDate.isEmpty()) {
            startDate="1899-12-31 00:00:00";
        }
        String endDate= asset.getDwarrantyenddate();
        if (endDate.isEmpty()) {
            endDate="1899-12-31 00:00:00";
        }
        String mEm="";



        // The memo element is included only above 4.55.
        if (settingService.getWebService() > 4.55) {

            mEm = "<DMemo xsi:type=\"xsd:string\">"+StringEscapeUtils.escapeXml(asset.getDMemo())+"</DMemo>";

        }
        Integer devNum=asset.getDdevnum();
		valueElement = "<Value xsi:type=\"urn:TNetHDSurvey\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"
				+ "<Dsite xsi:type=\"xsd:int\">"
				+ asset.getDsite()
				+ "</Dsite>"
				+"\n<DDevnum xsi:type=\"xsd:int\">"
				+ devNum
				+ "</DDevnum>\n"
				+ "<Dtype xsi:type=\"xsd:int\">"
				+ asset.getDtype()
				+ "</Dtype>"
				+"\n<Dinvno xsi:type=\"xsd:string\">"
				+ StringEscapeUtils.escapeXml(asset.getDinvno())
				+ "</Dinvno>"
                +"\n<Dwarrantystartdate xsi:type=\"xsd:string\">"
                + startDate
                + "</Dwarrantystartdate>\n"
                +"<Dwarrantyenddate xsi:type=\"xsd:string\">"
                + endDate
                + "</Dwarrantyenddate>\n"
                + mEm
                + nextID
                + "</Value>";

		String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
				+ "<soapenv:Body><urn:" + mode + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
				+ "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
				+ "</key><DBid xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getDeviceId()
				+ "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedName()
				+ "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedPassword()
				+ "</Password>"
				+ valueElement + "\n</urn:" + mode + "></soapenv:Body></soapenv:Envelope>";

		InputStream in = connection.getInPutStream(serverURL, webMessage);

		webM = userparser.userParser(in);
		// && binds tighter than ||, so success means a true status with a positive id, or any
		// positive id for an update.
		if (webM.isStatus() && webM.getId()>0 || webM.getId()>0 && newm==0) {

			System.out.println("Successfully updated Device on server");
            // The returned id becomes the device number. For updates, a positive result code also
            // replaces the did.
            asset.setDdevnum(Integer.valueOf(String.valueOf(webM.getId())));

            if (newm !=1) {
                if (Integer.valueOf(webM.getResultCode().intValue()) > 0) {
                  asset.setDid(Integer.valueOf(webM.getResultCode().intValue()));
                }
            }
            asset.setFlag(0);
			asset.setFlagnew(0);

			// The local row is rewritten by did with both marks cleared.
			updateAsset(asset);

            // If the server assigned a new device number, tickets and info rows that still hold
            // the old site and number are moved to the new number.
            if (asset.getDdevnum()!=currentDevnum) {
                updateInfoForAssets(asset,currentDevnum,currentSite);
            }
		}

	}

	/**
	 * Returns assets with a pending local edit (flag above 0). update() sends each of them.
	 */
	public List<Asset> getAllAssetsForUpdate() {
		String qs = "SELECT assets.* "+assetString+" where flag > 0";
		return getAssetListByQuery(qs);

	}

    /**
     * Returns assets whose inlist is above 0.
     */
    public List<Asset> getMyAssetList() {
        String qs = "SELECT assets.* "+assetString+" where inlist > 0";
        return getAssetListByQuery(qs);

    }



    /**
     * Works out an asset's commission state from local data only. If any linked asset with a check
     * list has dcommissioned other than 3, the state is 0. Otherwise the asset's own check list
     * items decide it.
     */
    public Integer getLocalCommissionStatus(Integer did) {
        Integer status=-1;
        Integer todo=0;
        Integer pass=0;

        // Mode 1 lists the assets linked under this did, where it is the dcid side. The first one
        // found with dcommissioned other than 3 sets the result to 0.
        List<Asset> assList = getRelatedAssetWithCheckList(did,1);
        for (int i=0;i<assList.size();i++) {
            if (assList.get(i).getdcommissioned()!=3) {
                status=todo;
                break;
            }
        }
        if (status==-1) {
            List<DeviceCheckListItem> itemsList = getAllAssetsCheckListsByDID(did);

            for (int i = 0; i < itemsList.size(); i++) {
                if (itemsList.get(i).getDCStatus() == 2) {
                    status = 4;
                    break;
                } else if (itemsList.get(i).getDCStatus() == 1) {
                    todo++;
                }
                if (itemsList.get(i).getDCStatus() == 3) {
                    pass++;
                }
            }
            // For example, items [1,1] give 3, items [1,3,1] give 2, and an empty list also gives
            // 3 because 0 equals the size.
            if (status==-1) {
                if (todo==itemsList.size()) {
                    status=3;
                } else if (todo>0 || pass>0){
                    status=2;
                }
            }
        }
        // This is reached when items exist but none has status 1, 2 or 3, for example all 0, and
        // the result is 1.
        if (status==-1) {
            status=1;
        }
        return status;
    }



    /**
     * Returns check list rows with a pending local change (flag above 0).
     */
    public List<DeviceCheckListItem> getAllAssetsCheckListsForUpdate() {
        String qs = "SELECT * from deviceCheckList where flag > 0";
        return getAssetCheckListListByQuery(qs);

    }

    /**
     * Returns one asset's check list expanded for display, with separate header, sub header and
     * footer entries.
     */
    public List<DeviceCheckListItem> getAllAssetsCheckListsByDIDwithHeaderAndFooter(Integer did) {
        String qs = "SELECT * from deviceCheckList where dcdid="+did;
        return getAssetCheckHeadeerAndFooterListListByQuery(qs);

    }

    /**
     * Returns every check list row of one asset as stored.
     */
    public List<DeviceCheckListItem> getAllAssetsCheckListsByDID(Integer did) {
        String qs = "SELECT * from deviceCheckList where dcdid="+did;
        return getAssetCheckListListByQuery(qs);

    }
    /**
     * Returns the flagged check list rows of one asset.
     */
    public List<DeviceCheckListItem> getAllAssetsCheckListsByDIDForUpdate(Integer did) {
        String qs = "SELECT * from deviceCheckList where dcdid="+did+" and flag>0 ";
        return getAssetCheckListListByQuery(qs);

    }
    /**
     * Builds a display list in which each row's header, sub header and footer texts become entries
     * of their own around the row.
     */
    public List<DeviceCheckListItem> getAssetCheckHeadeerAndFooterListListByQuery(String qs) {
        List<DeviceCheckListItem> dItems = new ArrayList<DeviceCheckListItem>();
        try {
            db.open();
            Cursor cursor = db.executeSelect(qs);
            Integer footerCnt=0;
            while (cursor.moveToNext()) {
                // Column order 0 to 11 follows the DeviceCheckList insert: dcdid, dcseq,
                // description, hint, note, status, flag, value, type, header, footer, sub header.
                DeviceCheckListItem item = new DeviceCheckListItem(0,"","","",0,0,0,"",0,"","","");
                item.setDCDID(cursor.getInt(0));
                item.setDCSeq(cursor.getInt(1));
                item.setDCDescription(cursor.getString(2));
                item.setDCHint(cursor.getString(3));
                item.setDCNote(cursor.getString(4));
                item.setDCStatus(cursor.getInt(5));
                item.setflag(cursor.getInt(6));
                item.setDCValue(cursor.getString(7));
                item.setDCType(cursor.getInt(8));
                item.setDCHeader(cursor.getString(9));
                item.setDCFooter(cursor.getString(10));
                item.setDCSubHeader(cursor.getString(11));
                item.setchanged(0);
                DeviceCheckListItem headerItem = null;
                DeviceCheckListItem footerItem = null;
                // header, sub header and footer rows are shown as separate list entries
                if (!item.getDCHeader().isEmpty()) {
                    // The copies get type -2 for the header, -1 for the sub header and 2 for the
                    // footer. They share dcdid and dcseq with the item they surround.
                    headerItem = new DeviceCheckListItem(0,"","","",0,0,0,"",0,"","","");
                    headerItem.setDCDID(cursor.getInt(0));
                    headerItem.setDCSeq(cursor.getInt(1));
                    headerItem.setDCDescription(cursor.getString(2));
                    headerItem.setDCHint(cursor.getString(3));
                    headerItem.setDCNote(cursor.getString(4));
                    headerItem.setDCStatus(cursor.getInt(5));
                    headerItem.setflag(cursor.getInt(6));
                    headerItem.setDCValue(cursor.getString(7));
                    headerItem.setDCType(-2);
                    headerItem.setDCHeader(cursor.getString(9));
                    headerItem.setDCFooter(cursor.getString(10));
                    headerItem.setDCSubHeader(cursor.getString(11));
                    headerItem.setchanged(0);
                    dItems.add(headerItem);
                }
                if (!item.getDCSubHeader().isEmpty()) {
                    DeviceCheckListItem subHeaderItem = new DeviceCheckListItem(0,"","","",0,0,0,"",0,"","","");
                    subHeaderItem.setDCDID(cursor.getInt(0));
                    subHeaderItem.setDCSeq(cursor.getInt(1));
                    subHeaderItem.setDCDescription(cursor.getString(2));
                    subHeaderItem.setDCHint(cursor.getString(3));
                    subHeaderItem.setDCNote(cursor.getString(4));
                    subHeaderItem.setDCStatus(cursor.getInt(5));
                    subHeaderItem.setflag(cursor.getInt(6));
                    subHeaderItem.setDCValue(cursor.getString(7));
                    subHeaderItem.setDCType(-1);
                    subHeaderItem.setDCHeader(cursor.getString(9));
                    subHeaderItem.setDCFooter(cursor.getString(10));
                    subHeaderItem.setDCSubHeader(cursor.getString(11));
                    subHeaderItem.setchanged(0);
                    dItems.add(subHeaderItem);
                }
                if (!item.getDCFooter().isEmpty()) {
                    footerItem = new DeviceCheckListItem(0,"","","",0,0,0,"",0,"","","");
                    footerItem.setDCDID(cursor.getInt(0));
                    footerItem.setDCSeq(cursor.getInt(1));
                    footerItem.setDCDescription(cursor.getString(2));
                    footerItem.setDCHint(cursor.getString(3));
                    footerItem.setDCNote(cursor.getString(4));
                    footerItem.setDCStatus(cursor.getInt(5));
                    footerItem.setflag(cursor.getInt(6));
                    footerItem.setDCValue(cursor.getString(7));
                    footerItem.setDCType(2);
                    footerItem.setDCHeader(cursor.getString(9));
                    footerItem.setDCFooter(cursor.getString(10));
                    footerItem.setDCSubHeader(cursor.getString(11));
                    footerItem.setchanged(0);
                    footerCnt++;
                }
                // The item itself loses its header, footer and sub header texts, so these show
                // only on the copies. The output order for each row is header, sub header, item,
                // footer.
                item.setDCHeader("");
                item.setDCFooter("");
                item.setDCSubHeader("");

                dItems.add(item);
                if (footerItem!=null) {
                    dItems.add(footerItem);
                }
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Info Service execute Query====" + e.toString());
        } finally {
            db.close();
        }
        return dItems;
    }
    /**
     * Reads each row into an item with no expansion and with changed set to 0. On an error, it
     * returns the rows read so far.
     */
    public List<DeviceCheckListItem> getAssetCheckListListByQuery(String qs) {
        List<DeviceCheckListItem> dItems = new ArrayList<DeviceCheckListItem>();
        try {
            db.open();
            Cursor cursor = db.executeSelect(qs);
            while (cursor.moveToNext()) {
                DeviceCheckListItem item = new DeviceCheckListItem(0,"", "","",0,0,0,"",0,"","","");
                item.setDCDID(cursor.getInt(0));
                item.setDCSeq(cursor.getInt(1));
                item.setDCDescription(cursor.getString(2));
                item.setDCHint(cursor.getString(3));
                item.setDCNote(cursor.getString(4));
                item.setDCStatus(cursor.getInt(5));
                item.setflag(cursor.getInt(6));
                item.setDCValue(cursor.getString(7));
                item.setDCType(cursor.getInt(8));
                item.setDCHeader(cursor.getString(9));
                item.setDCFooter(cursor.getString(10));
                item.setDCSubHeader(cursor.getString(11));
                item.setchanged(0);
                dItems.add(item);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Info Service execute Query====" + e.toString());
        } finally {
            db.close();
        }
        return dItems;
    }

	/**
	 * Reads every row of a query shaped as assets.* plus assetString, using the same column
	 * indexes as getAssetByQuery. On an error, it returns the rows read so far.
	 */
	public List<Asset> getAssetListByQuery(String qs) {
		List<Asset> assets_db = new ArrayList<Asset>();
		try {
			db.open();
			Cursor cursor = db.executeSelect(qs);
			while (cursor.moveToNext()) {
				
				Asset asset = new Asset();
				asset.setDdevnum(cursor.getInt(1));
                asset.setDsite(cursor.getInt(2));
                asset.setDinvno(cursor.getString(3));
                asset.setDinfo1(cursor.getString(4));
                asset.setDinfo2(cursor.getString(5));
                asset.setDinfo3(cursor.getString(6));
                asset.setDinfo4(cursor.getString(7));
                asset.setDinfo5(cursor.getString(8));
                asset.setDinfo6(cursor.getString(9));
                asset.setDinfo7(cursor.getString(10));
                asset.setDinfo8(cursor.getString(11));
                asset.setDinfo9(cursor.getString(12));
                asset.setDinfo10(cursor.getString(13));
                asset.setFlag(cursor.getInt(14));
                asset.setDtype(cursor.getInt(15));
                asset.setDid(cursor.getInt(16));
                asset.setAssetprioritydesc(cursor.getString(17));
                asset.setDwarrantystartdate(cursor.getString(18));
                asset.setDwarrantyenddate(cursor.getString(19));
                asset.setFlagnew(cursor.getInt(20));
                asset.setinList(cursor.getInt(21));
                asset.setDMemo(cursor.getString(22));
                asset.setdcommissioned(cursor.getInt(23));
                asset.setdCommissionDate(cursor.getString(24));
                asset.setDKeyField1(cursor.getString(25));
                asset.setDKeyField2(cursor.getString(26));
				asset.setDKeyField3(cursor.getString(27));
                asset.setTDesc(cursor.getString(28));
				assets_db.add(asset);

			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Info Service execute Query====" + e.toString());
		} finally {
			db.close();
		}
		return assets_db;
	}

	/**
	 * Inserts 14 columns, including the did. The Dinfo columns are not written here. A failure is
	 * printed and not thrown, so callers cannot detect it.
	 */
	public void addNewRecordInDB(Asset asset) {
		try {

			String[] values = new String[] { asset.getdcommissioned() + "",
                    asset.getDdevnum() + "",
                    asset.getDsite() + "", asset.getDinvno(),
					asset.getDtype() + "", asset.getDid() + "", asset.getAssetprioritydesc(),
				  	asset.getDwarrantystartdate(),
                    asset.getDwarrantyenddate(),
                    asset.getFlag() + "" , asset.getFlagnew() + "" ,
					asset.getDMemo()  + "" ,
                    asset.getinList()  + "",
                    asset.getdCommissionDate()  + ""};
			db.open();
			db.executeInsert(
					"INSERT INTO assets (dcommissioned,ddevnum, dsite, dinvno, dtype, did, assetprioritydesc, dwarrantystartdate, dwarrantyenddate, flag, flagnew,dmemo,inlist,dCommissionDate) "
							+ "  values (?,?,?, ?, ?, ?, ?, ?,?, ?, ?,?,?,?)",
					values);
			db.close();
		} catch (Exception e) {
			System.out.println("Exception on Inserting data in db =" + e.toString());
		} finally {
			db.close();
		}
	}

    /**
     * Inserts one relation pair. isAlreadyExistChild is checked first by getDeviceChildFromServer,
     * so duplicates are not inserted from there.
     */
    public void addNewChildRecordInDB(DeviceChild child) {
        try {

            String[] values = new String[] { child.getDCID() + "",
                    child.getDCCID()+""};
            db.open();
            db.executeInsert(
                    "INSERT INTO DeviceChild (dcid, dccid) "
                            + "  values (?,?)",
                    values);
            db.close();
        } catch (Exception e) {
            System.out.println("Exception on Inserting data in db =" + e.toString());
        } finally {
            db.close();
        }

    }


    /**
     * Inserts all 12 check list columns in the order the readers expect.
     */
    public void addNewCheckListRecordInDB(DeviceCheckListItem item) {
        try {

            String[] values = new String[] {item.getDCDID()  + "",
                    item.getDCSeq() + "", item.getDCDescription() ,
                    item.getDCHint() + "" ,
                    item.getDCNote()  + "",
                    item.getDCStatus()  + "",
                    item.getflag()  + "" ,
                    item.getDCValue()  + "" ,
                    item.getDCType()  + "" ,
                    item.getDCHeader()  + "" ,
                    item.getDCFooter()  + "" ,
                    item.getDCSubHeader()  + "" };
            db.open();
            db.executeInsert(
                    "INSERT INTO DeviceCheckList (dcdid, dcseq, DCDescription, DCHint, DCNote, DCStatus,flag,dcvalue," +
                            "dctype,dcheader,dcfooter,dcsubheader) "
                            + "  values (?,?, ?, ?, ?, ?, ?,?,?,?,?,?)",
                    values);
            db.close();
        } catch (Exception e) {
            System.out.println("Exception on Inserting data in db =" + e.toString());
        } finally {
            db.close();
        }
    }

    /**
     * Adds a new asset (isEdit 0) or updates an existing one (isEdit 1) on the server, then stores
     * the result locally. currentSite is the site the row was stored under before any move; a
     * value of 0 or less means the row is found by its own site or did.
     */
    public Asset sendToServer(Asset asset,Integer isEdit,Integer currentSite) {

        String serverURL = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        Messages webM = null;
        String valueElement = "";
        String mode = "NHAddAsset";
        String nextID="";
        // Dates come in dd/MM/yyyy display form and are sent as yyyy-MM-dd. On a parse failure the
        // trace is printed and the text is sent unchanged.
        SimpleDateFormat sdfDb = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfDisplay = new SimpleDateFormat("dd/MM/yyyy");
        int oldDevNum = asset.getDdevnum();
        if (isEdit==1) {
            nextID = "<Did xsi:type=\"xsd:int\">" + asset.getDid() + "</Did>\n";
            mode="NHUpdateAsset";
        }
        String startDate= asset.getDwarrantystartdate();
        if (startDate.isEmpty()) {
            startDate="1899-12-31 00:00:00";
        } else {
            try {
                startDate= asset.getDwarrantystartdate();
                Date dbDate  = sdfDisplay.parse(startDate );
                startDate = sdfDb.format(dbDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String endDate= asset.getDwarrantyenddate();
        if (endDate.isEmpty()) {
            endDate="1899-12-31 00:00:00";
        } else {
            try {
                endDate= asset.getDwarrantyenddate();
                Date dbDate  = sdfDisplay.parse(endDate );
                endDate = sdfDb.format(dbDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The memo is XML-escaped, then its newlines become %0A, which the download loops turn
        // back into newlines. At or below 4.55 the element is dropped.
        String escapedMemo = StringEscapeUtils.escapeXml(asset.getDMemo());

        String mEm="<DMemo xsi:type=\"xsd:string\">"+escapedMemo+"</DMemo>";
        mEm=mEm.replace("\n", "%0A");
        if (! (settingService.getWebService() > 4.55)) {

            mEm="";
        }

        valueElement = "<Value xsi:type=\"urn:"
                + mode
                + "\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"
                + "<Dsite xsi:type=\"xsd:int\">"
                + asset.getDsite()
                + "</Dsite>\n"
                + "<DDevnum xsi:type=\"xsd:int\">"
                + asset.getDdevnum()
                + "</DDevnum>\n"
                + "<Dtype xsi:type=\"xsd:int\">"
                + asset.getDtype()
                + "</Dtype>\n"
                + "<Dinvno xsi:type=\"xsd:string\">"
                + StringEscapeUtils.escapeXml(asset.getDinvno())
                + "</Dinvno>\n"
                + "<Dwarrantystartdate xsi:type=\"xsd:string\">"
                + startDate
                + "</Dwarrantystartdate>\n"
                + "<Dwarrantyenddate xsi:type=\"xsd:string\">"
                + endDate
                + "</Dwarrantyenddate>\n"
                + mEm
                + nextID + "</Value>";

       String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
                + "<soapenv:Body><urn:"
                + mode
                + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
                + "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
                + "</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password>"
                + valueElement
                + "\n</urn:"
                + mode
                + "></soapenv:Body></soapenv:Envelope>";

        InputStream in = connection.getInPutStream(serverURL, webMessage);

        webM = userparser.userParser(in);
        // When the reply message contains "111" and the version is above 6.3, the inventory number
        // is cleared before the local write.
        if (webM!=null && webM.getMessage()!=null && webM.getMessage().contains("111")) {
            if (settingService.getWebService()>6.3) {
                asset.setDinvno("");
            }
        }

        // In demo mode the reply is not checked. An add is stored with flagnew 0, and an edit
        // clears the flag and updates the row under its old site and number, or by did when
        // currentSite is 0 or less.
        if (UserInfo.getinstance().isDemo()) {
            if (isEdit==0) {
                asset.setFlagnew(0);
                addNewRecordInDB(asset);


            } else {
                asset.setFlag(0);
                if (currentSite > 0) {
                    updateAssetByDSiteAndDDevnum(asset, currentSite, oldDevNum);
                    updateInfoForAssets(asset,oldDevNum,currentSite);
                } else {
                    updateAsset(asset);
                }
            }
            return asset;
        } else {
            // Success here is a true status with a positive id, or any positive id for an add.
            if (webM.isStatus() && webM.getId()>0 || webM.getId()>0 && isEdit==0) {

                asset.setDdevnum(Integer.valueOf(String.valueOf(webM.getId())));
                if (isEdit!=1) {
                    // For an add, the result code is the new did. An edit keeps its did.
                    asset.setDid(Integer.valueOf(webM.getResultCode().intValue()));
                }
                asset.setFlag(0);
                asset.setFlagnew(0);
                if (isEdit==0) {
                    addNewRecordInDB(asset);
                } else {
                    if (currentSite > 0) {
                        updateAssetByDSiteAndDDevnum(asset, currentSite, oldDevNum);
                    } else {
                        updateAssetByDSiteAndDDevnum(asset, asset.getDsite(), oldDevNum);
                    }
                }
                // When the site changed, tickets and info rows are moved from the old site and
                // device number to the new ones.
                if (currentSite!=asset.getDsite()) {
                    if (currentSite>0) {
                        updateInfoForAssets(asset, oldDevNum, currentSite);
                    } else {
                        updateInfoForAssets(asset, oldDevNum, asset.getDsite());
                    }
                }
            } else {
                // On failure an add is still stored, with flagnew 1. An edit is marked with flag
                // 1, so update() sends it again later.
                if (isEdit==0) {
                    asset.setFlagnew(1);
                    addNewRecordInDB(asset);
                } else {

                    asset.setFlag(1);
                    if (currentSite>0) {
                        // When the old site is known, the row gets a new negative device number
                        // from getNextTempID, and its tickets and info rows follow it to that
                        // number.
                        asset.setDdevnum(getNextTempID());
                        updateAssetByDSiteAndDDevnum(asset,currentSite,oldDevNum);
                        updateInfoForAssets(asset,oldDevNum,currentSite);
                    } else {
                        updateAsset(asset);
                    }
                }
            }
            return asset;
        }
    }

    /**
     * Returns one less than the smallest stored device number when that number is negative, and -1
     * otherwise. For example, a smallest value of -3 gives -4 and a smallest value of 5 gives -1,
     * so temporary numbers stay below zero and distinct from each other.
     */
    public Integer getNextTempID() {
        Integer i = -1;
        try {
            db.open();
            Cursor cursor = db.executeSelect("SELECT ddevnum from assets order by ddevnum asc limit 1");
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(0) < 0) {
                        i = cursor.getInt(0) - 1;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return i;
    }
    /**
     * For each info row of the asset, looks up which field number the old type had at that row's
     * iseq, then sets iseq to the new type's sequence for the same field number. For example,
     * field 12 at sequence 3 in the old type and at sequence 5 in the new type turns iseq 3 into
     * 5.
     */
    public boolean updateInfoAfterTypeChange(Integer newType,Integer oldType,Integer site,Integer dev) {
        boolean isUpdated=updateAssetByQuery("UPDATE info set iseq=(select xseq from typeinfo where xkind='T' and xnum=? and xfieldnos=" +
        "   (select xfieldnos from typeinfo where xnum=? and xkind='T' and xseq=iseq)) where ISite = ? and INum = ? and IKind='D'  "
               , new String[] {newType+"",oldType+"",site+"",dev+""});

        return isUpdated;
    }
    /**
     * Moves the asset's tickets and info rows from the old site and device number to the asset's
     * current ones.
     */
    public boolean updateInfoForAssets(Asset asset,Integer oldDev,Integer oldSite) {

        boolean isUpdated=updateAssetByQuery("UPDATE faults_tickets set devicesite=?,devicenumber = ?  where devicesite = ? and devicenumber = ? "
                , new String[] {asset.getDsite()+"",asset.getDdevnum()+"",oldSite+"",oldDev+""});

        // The info rows are also marked with flag 1. The return value reflects only this second
        // update.
        isUpdated=updateAssetByQuery("UPDATE info set ISite=?,INum = ?,flag=1  where ISite = ? and INum = ? and IKind='D'  "
                , new String[] {asset.getDsite()+"",asset.getDdevnum()+"",oldSite+"",oldDev+""});

        return isUpdated;
    }
	/**
	 * Rewrites the row with this did, including its site and device number. The commission date is
	 * not written here.
	 */
	public boolean updateAsset(Asset asset ) {

        boolean isUpdated = updateAssetByQuery(
				"UPDATE assets set dsite=?,ddevnum = ?,dtype=?,dinvno = ?,dwarrantystartdate=?," +
                        "dwarrantyenddate=?,flag=?,flagnew=?,dmemo=?,inlist=?,dcommissioned=?" +
                        "  where did = ?  ",
				new String[] { "" + asset.getDsite(), "" + asset.getDdevnum(),
						"" + asset.getDtype(),"" + asset.getDinvno(),"" + asset.getDwarrantystartdate(),
						"" + asset.getDwarrantyenddate(),"" + asset.getFlag ( ),"" + asset.getFlagnew ( ),
                        "" + asset.getDMemo(), "" + asset.getinList(), "" + asset.getdcommissioned(),
						"" + asset.getDid() });

        return isUpdated;

    }
    /**
     * Rewrites every check list column except the key, matching on dcdid and dcseq.
     */
    public boolean updateAssetCheckList(DeviceCheckListItem item ) {
        boolean isUpdated = updateAssetByQuery(
                "UPDATE deviceCheckList set DCDescription=?,DCHint = ?,DCNote=?,DCStatus = ?,flag=?,dcvalue=? ," +
                        "dctype=?,dcheader=?,dcfooter=?,dcsubheader=? where DCDID = ? and DCSeq = ? ",
                new String[] {item.getDCDescription() + "",item.getDCHint()+ "",
                        item.getDCNote()+ "",item.getDCStatus() + "",item.getflag() + "" , item.getDCValue() + "" ,
                        item.getDCType()+ "",item.getDCHeader() + "",item.getDCFooter() + "", item.getDCSubHeader() + "" ,
                        item.getDCDID() + "", item.getDCSeq()+ "" });
        return isUpdated;
    }
    /**
     * Matches on the old site and device number and writes the new ones, so this rewrite also
     * changes the row's key.
     */
    public boolean updateAssetByDSiteAndDDevnum(Asset asset,Integer oldSite,Integer oldDev ) {

        boolean isUpdated = updateAssetByQuery(
                "UPDATE assets set dsite=?,ddevnum = ?,dtype=?,dinvno = ?,dwarrantystartdate=?," +
                        "dwarrantyenddate=?,flag=?,flagnew=?,inlist=?,dmemo=?  where dsite = ? and ddevnum = ? ",
                new String[] { "" + asset.getDsite(), "" + asset.getDdevnum(),
                        "" + asset.getDtype(),"" + asset.getDinvno(),"" + asset.getDwarrantystartdate(),
                        "" + asset.getDwarrantyenddate(),"" + asset.getFlag ( ),"" + asset.getFlagnew ( ),
                        "" + asset.getinList(),"" + asset.getDMemo(),
                        "" + oldSite, "" + oldDev });

        return isUpdated;
    }

	/**
	 * Runs one bound statement. It returns false on any exception and true otherwise.
	 */
	private boolean updateAssetByQuery(String sql, String[] values) {
		try {
			db.open();
			db.executeInsert(sql, values);
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}

		return true;
	}


	/**
	 * Returns up to 100 linked assets whose type appears in XTypeCheckList, ordered by type
	 * description and then inventory number. In mode 0, did is the dccid side and the dcid side is
	 * returned; in any other mode it is the reverse.
	 */
	public List<Asset> getRelatedAssetWithCheckList(int did,int mode) {

        List<Asset> assets_db = new ArrayList<Asset>();
        String qs = "";
        try {
            if (mode==0) {
                qs = "SELECT  assets.* " + assetString + " join devicechild on dccid=" + did + " and dcid=did  where dtype in (select TCTypenum from XTypeCheckList )"
                        + "order by  tdesc,Dinvno  limit 100 ";
            } else {
                qs = "SELECT  assets.* " + assetString + " join devicechild on dcid=" + did + " and dccid=did  where dtype in (select TCTypenum from XTypeCheckList )"
                        + "order by  tdesc,Dinvno  limit 100 ";
            }
            db.open();
            Cursor cursor = db.executeSelect(qs);
            if (cursor.moveToFirst()) {
                do {
                    Asset asset = new Asset();
                    asset.setDdevnum(cursor.getInt(1));
                    asset.setDsite(cursor.getInt(2));
                    asset.setDinvno(cursor.getString(3));
                    asset.setDinfo1(cursor.getString(4));
                    asset.setDinfo2(cursor.getString(5));
                    asset.setDinfo3(cursor.getString(6));
                    asset.setDinfo4(cursor.getString(7));
                    asset.setDinfo5(cursor.getString(8));
                    asset.setDinfo6(cursor.getString(9));
                    asset.setDinfo7(cursor.getString(10));
                    asset.setDinfo8(cursor.getString(11));
                    asset.setDinfo9(cursor.getString(12));
                    asset.setDinfo10(cursor.getString(13));
                    asset.setFlag(cursor.getInt(14));
                    asset.setDtype(cursor.getInt(15));
                    asset.setDid(cursor.getInt(16));
                    asset.setAssetprioritydesc(cursor.getString(17));
                    asset.setDwarrantystartdate(cursor.getString(18));
                    asset.setDwarrantyenddate(cursor.getString(19));
                    asset.setFlagnew(cursor.getInt(20));
                    asset.setinList(cursor.getInt(21));
                    asset.setDMemo(cursor.getString(22));
                    asset.setdcommissioned(cursor.getInt(23));
                    asset.setdCommissionDate(cursor.getString(24));
                    asset.setDKeyField1(cursor.getString(25));
                    asset.setDKeyField2(cursor.getString(26));
                    asset.setDKeyField3(cursor.getString(27));
                    asset.setTDesc(cursor.getString(28));
                    assets_db.add(asset);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Exception on assets ===========" + e + "Qurry");
        } finally {
            db.close();
        }
        return assets_db;
    }

    /**
     * Works the same way as getRelatedAssetWithCheckList but without the check list type filter.
     */
    public List<Asset> getRelatedAsset(int did,int mode) {
        List<Asset> assets_db = new ArrayList<Asset>();
        String qs="";
        try {
            if (mode==0) {
                qs = "SELECT  assets.* " + assetString + " join devicechild on dccid=" + did + " and dcid=did order by  tdesc,Dinvno  limit 100 ";
            } else {
                qs = "SELECT  assets.* " + assetString + " join devicechild on dcid=" + did + " and dccid=did order by  tdesc,Dinvno  limit 100 ";
            }
            db.open();
            Cursor cursor = db.executeSelect(qs);
            if (cursor.moveToFirst()) {
                do {
                    Asset asset = new Asset();
                    asset.setDdevnum(cursor.getInt(1));
                    asset.setDsite(cursor.getInt(2));
                    asset.setDinvno(cursor.getString(3));
                    asset.setDinfo1(cursor.getString(4));
                    asset.setDinfo2(cursor.getString(5));
                    asset.setDinfo3(cursor.getString(6));
                    asset.setDinfo4(cursor.getString(7));
                    asset.setDinfo5(cursor.getString(8));
                    asset.setDinfo6(cursor.getString(9));
                    asset.setDinfo7(cursor.getString(10));
                    asset.setDinfo8(cursor.getString(11));
                    asset.setDinfo9(cursor.getString(12));
                    asset.setDinfo10(cursor.getString(13));
                    asset.setFlag(cursor.getInt(14));
                    asset.setDtype(cursor.getInt(15));
                    asset.setDid(cursor.getInt(16));
                    asset.setAssetprioritydesc(cursor.getString(17));
                    asset.setDwarrantystartdate(cursor.getString(18));
                    asset.setDwarrantyenddate(cursor.getString(19));
                    asset.setFlagnew(cursor.getInt(20));
                    asset.setinList(cursor.getInt(21));
                    asset.setDMemo(cursor.getString(22));
                    asset.setdcommissioned(cursor.getInt(23));
                    asset.setdCommissionDate(cursor.getString(24));
                    asset.setDKeyField1(cursor.getString(25));
                    asset.setDKeyField2(cursor.getString(26));
                    asset.setDKeyField3(cursor.getString(27));
                    asset.setTDesc(cursor.getString(28));
                    assets_db.add(asset);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Exception on assets ===========" + e + "Qurry"+qs);
        } finally {
            db.close();
        }
        return assets_db;
    }

	/**
	 * A positive site limits the result to that site's first 100 assets. Any other value returns
	 * every asset with no limit.
	 */
	public List<Asset> getAllAssetsBySite(int site) {
		
		List<Asset> assets_db = new ArrayList<Asset>();
		String qs="";
		try {
			if (site >0) {
				qs = "SELECT  assets.* "+assetString+" WHERE dsite = "+site+ " order by  tdesc,Dinvno  limit 100 ";
			} else {
				qs = "SELECT  assets.* "+assetString+" order by  tdesc,Dinvno ";
			}
			db.open();
			Cursor cursor = db.executeSelect(qs);
            if (cursor.moveToFirst()) {
                do {
                    Asset asset = new Asset();
                    asset.setDdevnum(cursor.getInt(1));
                    asset.setDsite(cursor.getInt(2));
                    asset.setDinvno(cursor.getString(3));
                    asset.setDinfo1(cursor.getString(4));
                    asset.setDinfo2(cursor.getString(5));
                    asset.setDinfo3(cursor.getString(6));
                    asset.setDinfo4(cursor.getString(7));
                    asset.setDinfo5(cursor.getString(8));
                    asset.setDinfo6(cursor.getString(9));
                    asset.setDinfo7(cursor.getString(10));
                    asset.setDinfo8(cursor.getString(11));
                    asset.setDinfo9(cursor.getString(12));
                    asset.setDinfo10(cursor.getString(13));
                    asset.setFlag(cursor.getInt(14));
                    asset.setDtype(cursor.getInt(15));
                    asset.setDid(cursor.getInt(16));
                    asset.setAssetprioritydesc(cursor.getString(17));
                    asset.setDwarrantystartdate(cursor.getString(18));
                    asset.setDwarrantyenddate(cursor.getString(19));
                    asset.setFlagnew(cursor.getInt(20));
                    asset.setinList(cursor.getInt(21));
                    asset.setDMemo(cursor.getString(22));
                    asset.setdcommissioned(cursor.getInt(23));
                    asset.setdCommissionDate(cursor.getString(24));
                    asset.setDKeyField1(cursor.getString(25));
                    asset.setDKeyField2(cursor.getString(26));
                    asset.setDKeyField3(cursor.getString(27));
                    asset.setTDesc(cursor.getString(28));
                    assets_db.add(asset);
                } while (cursor.moveToNext());
            }

			cursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Exception on assets ===========" + e + "Qurry"+qs);
		} finally {
			db.close();
		}
		return assets_db;
	}

	/**
	 * Refreshes the user's inList assets from the server, then searches them locally. An empty
	 * value returns all of them.
	 */
	public List<Asset> getMyAssetsWithFilter(String value) {
        String qs="";
        String commissionFilter="";
        // A value containing a status word adds an OR on dcommissioned; for example, "pass"
        // matches PASS and adds dcommissioned=3. The words are checked in this order, and the
        // first match wins.
        if (value.toUpperCase().contains("HOLD")) {
            commissionFilter= " or dcommissioned=0 ";
        } else if (value.toUpperCase().contains("READY")) {
            commissionFilter= " or dcommissioned=1 ";
        } else if (value.toUpperCase().contains("PROGRESS")) {
            commissionFilter= " or dcommissioned=2 ";
        } else if (value.toUpperCase().contains("PASS")) {
            commissionFilter= " or dcommissioned=3 ";
        } else if (value.toUpperCase().contains("FAIL")) {
            commissionFilter= " or dcommissioned=4 ";
        }
        List<Asset> assets_db = new ArrayList<Asset>();

        String didList="-9999";
        try {
            qs = "SELECT did from assets where inList=1";
            db.open();
            Cursor cursor = db.executeSelect(qs);
            if (cursor.moveToFirst()) {
                didList="-9999";
                do {
                    didList=didList+","+cursor.getInt(0);
                } while (cursor.moveToNext());
            } else {
                didList="-9999";
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Exception on assets ===========" + e + "Qurry" + qs);
        } finally {
            db.close();
        }
        // The network refresh runs only when at least one inList asset exists. It re-downloads
        // those assets and their key info before the local search.
        if (!didList.equalsIgnoreCase("-9999")) {
            InfoService infoService = new InfoService();
            getAssetsFromServerByDIDOrTicketID(didList,-1);

            infoService.getKeyAssetDataFromServer(true, didList);
        }

        // Quotes are doubled for the literals below. The status test above still uses the raw
        // value.
        String safeValue = value.replace("'", "''");
		try {
            if (value.isEmpty()) {
				qs = "SELECT  assets.* "+assetString+" where inList=1 order by  tdesc,Dinvno ";
			} else {
				// Matches the type description, inventory number or commission date, any info
				// value of the asset, or the status filter.
				qs = "SELECT  assets.* "+assetString+" where inList=1 and (tdesc like '%" + safeValue + "%' or dinvno like '%" + safeValue + "%' or  dCommissionDate='"+safeValue+"' " +
                        " or   (select isite from info where idata like '%"+safeValue+"%' and ikind='D' and isite=dsite and inum=ddevnum)>0 "+commissionFilter+") order by  tdesc,Dinvno ";
			}

			db.open();
			Cursor cursor = db.executeSelect(qs);
            if (cursor.moveToFirst()) {
                do {
                    Asset asset = new Asset();
                    asset.setDdevnum(cursor.getInt(1));
                    asset.setDsite(cursor.getInt(2));
                    asset.setDinvno(cursor.getString(3));
                    asset.setDinfo1(cursor.getString(4));
                    asset.setDinfo2(cursor.getString(5));
                    asset.setDinfo3(cursor.getString(6));
                    asset.setDinfo4(cursor.getString(7));
                    asset.setDinfo5(cursor.getString(8));
                    asset.setDinfo6(cursor.getString(9));
                    asset.setDinfo7(cursor.getString(10));
                    asset.setDinfo8(cursor.getString(11));
                    asset.setDinfo9(cursor.getString(12));
                    asset.setDinfo10(cursor.getString(13));
                    asset.setFlag(cursor.getInt(14));
                    asset.setDtype(cursor.getInt(15));
                    asset.setDid(cursor.getInt(16));
                    asset.setAssetprioritydesc(cursor.getString(17));
                    asset.setDwarrantystartdate(cursor.getString(18));
                    asset.setDwarrantyenddate(cursor.getString(19));
                    asset.setFlagnew(cursor.getInt(20));
                    asset.setinList(cursor.getInt(21));
                    asset.setDMemo(cursor.getString(22));
                    asset.setdcommissioned(cursor.getInt(23));
                    asset.setdCommissionDate(cursor.getString(24));
                    asset.setDKeyField1(cursor.getString(25));
                    asset.setDKeyField2(cursor.getString(26));
                    asset.setDKeyField3(cursor.getString(27));
                    asset.setTDesc(cursor.getString(28));
                    assets_db.add(asset);
                } while (cursor.moveToNext());
            }

			cursor.close();
			db.close();
		} catch (Exception e) {
            System.out.println("Exception on assets ===========" + e + "Qurry"+qs);
		} finally {
			db.close();
		}
		return assets_db;
	}

	/**
	 * Returns up to 100 assets of one type.
	 */
	public List<Asset> getAllAssetsByType(Integer ttypenum) {

		String qs ="select assets.* "+assetString+" where dtype="+ ttypenum+"  order by tdesc ,Dinvno limit 100  ";
		return getAllAssetsByQuery(qs);

	}
	/**
	 * Returns up to 100 assets whose type has this tgeneric value.
	 */
	public List<Asset> getAllAssetsByGroup(Integer generic) {

		String qs ="select assets.* "+assetString+" where tgeneric="+ generic+"  order by  tdesc,Dinvno limit 100  ";
		return getAllAssetsByQuery(qs);

	}
	/**
	 * An empty query falls back to the first 100 assets. Any other query must select assets.* plus
	 * assetString.
	 */
	public List<Asset> getAllAssetsByQuery(String qs) {
		if (qs.isEmpty()) {
			qs ="select assets.* "+assetString+"  order by  tdesc,Dinvno limit 100 ";
		}
		List<Asset> assets_db = new ArrayList<Asset>();
		try {

			db.open();
			Cursor cursor = db.executeSelect(qs);
            if (cursor.moveToFirst()) {
                do {
                    Asset asset = new Asset();
                    asset.setDdevnum(cursor.getInt(1));
                    asset.setDsite(cursor.getInt(2));
                    asset.setDinvno(cursor.getString(3));
                    asset.setDinfo1(cursor.getString(4));
                    asset.setDinfo2(cursor.getString(5));
                    asset.setDinfo3(cursor.getString(6));
                    asset.setDinfo4(cursor.getString(7));
                    asset.setDinfo5(cursor.getString(8));
                    asset.setDinfo6(cursor.getString(9));
                    asset.setDinfo7(cursor.getString(10));
                    asset.setDinfo8(cursor.getString(11));
                    asset.setDinfo9(cursor.getString(12));
                    asset.setDinfo10(cursor.getString(13));
                    asset.setFlag(cursor.getInt(14));
                    asset.setDtype(cursor.getInt(15));
                    asset.setDid(cursor.getInt(16));
                    asset.setAssetprioritydesc(cursor.getString(17));
                    asset.setDwarrantystartdate(cursor.getString(18));
                    asset.setDwarrantyenddate(cursor.getString(19));
                    asset.setFlagnew(cursor.getInt(20));
                    asset.setinList(cursor.getInt(21));
                    asset.setDMemo(cursor.getString(22));
                    asset.setdcommissioned(cursor.getInt(23));
                    asset.setdCommissionDate(cursor.getString(24));
                    asset.setDKeyField1(cursor.getString(25));
                    asset.setDKeyField2(cursor.getString(26));
                    asset.setDKeyField3(cursor.getString(27));
                    asset.setTDesc(cursor.getString(28));
                    assets_db.add(asset);
                } while (cursor.moveToNext());
            }

			cursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Exception on assets ===========" + e + "Qurry"+qs);
		} finally {
			db.close();
		}
		return assets_db;
	}


	/**
	 * Has no body, so calling it does nothing.
	 */
	public void UpdateNewRecordInDB(FaultTicket data) {

	}

    /**
     * Searches on the server, which returns matching DIDs. It then downloads those assets and
     * returns their local rows. If the request fails, it runs the same search on local rows only.
     */
    public List<Asset> getAssetsFromServer(String searchString,Integer type,Integer generic,Integer site) {


        String serverURL = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        Messages webM = null;
        List<Asset> assets_db = new ArrayList<Asset>();

        String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
                + "<soapenv:Body><urn:NHsearchAssets soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
                + "</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password><searchData xsi:type=\"xsd:string\">"
                + StringEscapeUtils.escapeXml(searchString)
                + "</searchData><Dtype xsi:type=\"xsd:int\">"+type+"" +
                "</Dtype><DGeneric xsi:type=\"xsd:int\">"+generic+"</DGeneric>" +
                "<Dsite xsi:type=\"xsd:int\">"+site+"</Dsite></urn:NHsearchAssets></soapenv:Body></soapenv:Envelope>";

        InputStream in = connection.getInPutStream(serverURL, webMessage);
        webM = userparser.userParser(in);
        try {
            connection.CloseConnection();
        } catch (Exception e) {
            System.out.println(e);
        }

        if (webM.isStatus()) {
            if (webM.getData() != null && !webM.equals("")) {
                String[] splitResult = Utils.split(webM.getData(), "~");
                if (splitResult != null) {
                    dataCount = 0;
                    didString = "-9999";
                    // Fields that are not whole numbers are skipped, so only valid DIDs join the
                    // list.
                    while (dataCount < splitResult.length) {
                        try {
                            didString = didString + ","
                                    + Integer.parseInt(splitResult[dataCount].trim());
                        } catch (NumberFormatException e) {
                        }
                        dataCount++;
                    }
                     // Pending local asset and info changes are sent before the matching assets
                     // are downloaded and overwrite their local rows.
                     update();
                    new InfoService().update();
                    InfoService infoService = new InfoService();
                    getAssetsFromServerByDIDOrTicketID(didString,-1);
                    // Check lists are sent only when getAssLevel(-9) returns 1.
                    if (settingService.getAssLevel(Integer.valueOf(-9)).intValue() == 1) {
                        updateCheckList();
                    }
                    infoService.getKeyAssetDataFromServer(true, didString);
                    // The returned list is read back from the local table, so it reflects what was
                    // stored.
                    assets_db = getAssetListByQuery("select assets.* " + assetString + "  where did in ("+didString+")");
                }
            }
        } else {
            // Runs when the server request fails: the same text, status, type, group and site
            // filters are applied to local rows.
            String commissionFilter="";
            if (searchString.toUpperCase().contains("HOLD")) {
                commissionFilter= " or dcommissioned=0 ";
            } else if (searchString.toUpperCase().contains("READY")) {
                commissionFilter= " or dcommissioned=1 ";
            } else if (searchString.toUpperCase().contains("PROGRESS")) {
                commissionFilter= " or dcommissioned=2 ";
            } else if (searchString.toUpperCase().contains("PASS")) {
                commissionFilter= " or dcommissioned=3 ";
            } else if (searchString.toUpperCase().contains("FAIL")) {
                commissionFilter= " or dcommissioned=4 ";
            }

            String typeFilter="";
            if (type>0) {
                typeFilter=" and ttypenum="+type;
            }
            if (generic>0) {
                typeFilter=typeFilter+" and tgeneric="+generic;
            }
            if (site>0) {
                typeFilter=typeFilter+" and dsite="+site;
            }


            String safeSearch = searchString.replace("'", "''");
            String com="";
            // With no search text, "1=1" keeps the WHERE clause valid so the type, group and site
            // filters can still be appended with "and".
            if (!searchString.isEmpty()) {
                com ="(tdesc like '%" + safeSearch + "%' or dinvno like '%" + safeSearch + "%' or  dCommissionDate='"+safeSearch+"' " +
                        " or  (select ISite from info where idata like '%"+safeSearch+"%' and isite=dsite and ddevnum=inum)>0 "+commissionFilter+")";
            } else {
                com=" 1=1 ";
            }


            assets_db = getAssetListByQuery("select assets.* " + assetString + " where "+com+typeFilter);
        }
        try {

            Thread.sleep(100);

        } catch (Exception e) {

        }
        return assets_db;
    }

    /**
     * Downloads the assets named in a DID list, or those linked to a ticket. It stores each one
     * and returns them, then removes assets the server reports as inactive.
     */
    public List<Asset> getAssetsFromServerByDIDOrTicketID(String didList,Integer ticketid) {


        String serverURL = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        Messages webM = null;
        List<Asset> assets_db = new ArrayList<Asset>();

        String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
                + "<soapenv:Body><urn:NHGetAllAssetsByDIDString soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
                + "</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password><DIDString xsi:type=\"xsd:string\">"+didList+"" +
                "</DIDString><ticketID xsi:type=\"xsd:string\">"+ticketid+"</ticketID></urn:NHGetAllAssetsByDIDString></soapenv:Body></soapenv:Envelope>";

        InputStream in = connection.getInPutStream(serverURL, webMessage);
        webM = userparser.userParser(in);
        try {
            connection.CloseConnection();
        } catch (Exception e) {
            System.out.println(e);
        }


        // fields per asset record for the oldest service version
        int fieldCount = 8;
        if (webM.isStatus()) {
            if (webM.getData() != null && !webM.equals("")) {
                String[] splitResult = Utils.split(webM.getData(), "~");
                if (splitResult != null) {
                    int k = splitResult.length / fieldCount;
                    if (settingService.getWebService() > 4.55) {
                        k = splitResult.length / (fieldCount + 1);
                    }
                    if (settingService.getWebService() > 5.3) {
                        k = splitResult.length / (fieldCount + 2);
                    }
                    if (settingService.getWebService() > 5.9) {
                        k = splitResult.length / (fieldCount + 3);
                    }

                    dataCount = 0;
                    String tempDevnum="";
                    String tempSite="";

                    while (dataCount < splitResult.length) {
                        int recStart = dataCount;

                        Asset asset = new Asset();

                        try {
                            tempDevnum=splitResult[dataCount++];
                        } catch (Exception e) {
                            System.out
                                    .println("Exception on Asset service getting t1 ====="
                                            + e);
                        }
                        try {
                            tempSite=splitResult[dataCount++];
                        } catch (Exception e) {
                            System.out
                                    .println("Exception on Asset service getting ====="
                                            + e);
                        }
                        try {

                            String tempInvno=splitResult[dataCount++];
                            String tempType=splitResult[dataCount++];
                            String tempDid=splitResult[dataCount++];

                            // Starting from the stored row keeps its inList value, which the reply
                            // does not carry.
                            asset=getAssetByDID(Integer.parseInt(tempDid));
                            if (asset==null){
                                asset=new Asset();
                            }
                            asset.setDdevnum(Integer.parseInt(tempDevnum));
                            asset.setDsite(Integer.parseInt(tempSite));
                            asset.setDinvno(tempInvno);
                            asset.setDtype(Integer.parseInt(tempType));
                            asset.setDid(Integer.parseInt(tempDid));

                            asset.setAssetprioritydesc(splitResult[dataCount++]);
                            asset.setDwarrantystartdate(splitResult[dataCount++]);
                            asset.setDwarrantyenddate(splitResult[dataCount++]);
                            if (settingService.getWebService() > 4.55) {
                                asset.setDMemo(splitResult[dataCount++]);
                                asset.setDMemo(asset.getDMemo().replace("%0A", "\n"));
                                if (settingService.getWebService() > 5.3) {
                                    // A commissioned field that is not numeric stores 0 but still
                                    // advances one field, so the commission date after it is read
                                    // from the right slot.
                                    if (StringUtils.isNumeric(splitResult[dataCount])) {
                                        asset.setdcommissioned(Integer
                                                .parseInt(splitResult[dataCount++]));
                                    } else {
                                        asset.setdcommissioned(0);
                                        dataCount++;
                                    }
                                    if (settingService.getWebService() > 5.9) {
                                        asset.setdCommissionDate(splitResult[dataCount++]);
                                    }
                                }
                            } else {
                                asset.setDMemo("");
                            }
                            asset.setFlag(0);
                            asset.setFlagnew(0);
                        } catch (Exception e) {
                            System.out
                                    .println("Exception on Asset service getting t2 ====="
                                            + e);
                            // A record that does not parse is skipped whole, so the next one is read from its own first field.
                            dataCount = recStart + assetRecordWidth();
                            continue;
                        }

                        if (!isAlreadyExist(asset)) {
                            addNewRecordInDB(asset);
                        } else {
                            updateExistingData(asset);
                        }
                        assets_db.add(asset);
                    }
                }
            }
        } else {
            // When the request fails and a ticket id is given, the local asset whose inventory
            // number equals that ticket's asset tag is returned instead.
            if (ticketid>0) {
                Asset asset = getAssetByQuery("SELECT assets.* " + assetString + " where dinvno in (select asstag from faults_tickets where faultid='" + ticketid + "')");
                assets_db.add(asset);
            }
        }
        // Runs after every call, whether or not the request succeeded, and makes one more request.
        checkInactiveAssets();

        try {

            Thread.sleep(100);

        } catch (Exception e) {

        }

        return assets_db;
    }
    /**
     * Above 6.7, compares the server's type for the asset with oldType. On a change, it fetches
     * the new type's definitions, remaps the info rows and returns false. Otherwise, including
     * when no asset comes back, it returns true.
     */
    public boolean checkAndResolveTypeChange(Integer did,Integer oldType) {
        if (settingService.getWebService()>6.7) {
            Asset currentAsset=getBasicAssetByDID(did);
            XTypeService xtypes=new XTypeService();
            TypeInfoService tinfo=new TypeInfoService();
            if (currentAsset==null) {
                return true;
            }
            if (currentAsset.getDtype()!=oldType) {
                xtypes.getOneXTypeFromServer(currentAsset.getDtype());
                tinfo.getOneTypeinfoFromServer(currentAsset.getDtype());
                updateInfoAfterTypeChange(currentAsset.getDtype(),oldType,currentAsset.getDsite(),currentAsset.getDdevnum());
                return false;
            }
        }
        return true;
    }
    /**
     * Fetches only the device number, site, type and did for one asset, and stores them. It
     * returns null at or below 6.7 or when nothing is parsed.
     */
    public Asset getBasicAssetByDID(Integer did) {

        String serverURL = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        Messages webM = null;
        Asset asset=null;
        if (!(settingService.getWebService()>6.7)) {
            return null;
        }
        String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
                + "<soapenv:Body><urn:NHGetBasicAssetByDID soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
                + "</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password><DID xsi:type=\"xsd:int\">"+did+"" +
                "</DID></urn:NHGetBasicAssetByDID></soapenv:Body></soapenv:Envelope>";

        InputStream in = connection.getInPutStream(serverURL, webMessage);
        webM = userparser.userParser(in);
        try {
            connection.CloseConnection();
        } catch (Exception e) {
            System.out.println(e);
        }


        if (webM.isStatus()) {
            if (webM.getData() != null && !webM.equals("")) {
                String[] splitResult = Utils.split(webM.getData(), "~");
                if (splitResult != null) {

                    dataCount = 0;

                    while (dataCount < splitResult.length) {
                        try {
                            asset=getAssetByDID(did);
                            if (asset==null){
                                asset=new Asset();
                            }
                            // Each record is four fields, read in this order.
                            asset.setDdevnum(Integer.parseInt(splitResult[dataCount++]));
                            asset.setDsite(Integer.parseInt(splitResult[dataCount++]));

                            asset.setDtype(Integer.parseInt(splitResult[dataCount++]));
                            asset.setDid(Integer.parseInt(splitResult[dataCount++]));

                            // An existing row has only its type changed. A new row is inserted
                            // from these fields.
                            if (!isAlreadyExist(asset)) {
                                addNewRecordInDB(asset);
                            } else {
                                updatePartialExistingData(asset);
                            }
                        } catch (Exception e) {
                            System.out
                                    .println("Exception on Asset service getting t2 ====="
                                            + e);
                        }

                    }
                }
            }
        }


        return asset;
    }
    /**
     * Sends every local DID to the server. It then deletes the assets the server reports as
     * inactive, along with the relations and check lists left without an asset.
     */
    public void checkInactiveAssets() {


        String serverURL = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        Messages webM = null;

        String downloaded = getAllAssetsDID();
        String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
                + "<soapenv:Body><urn:NHcheckInactiveAssets soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
                + "</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password><downloadedstr xsi:type=\"xsd:string\">"
                + downloaded
                + "</downloadedstr></urn:NHcheckInactiveAssets></soapenv:Body></soapenv:Envelope>";
        InputStream in = connection.getInPutStream(serverURL, webMessage);

        webM = userparser.userParser(in);
        try {
            connection.CloseConnection();
        } catch (Exception e) {
            System.out.println(e);
        }

        if (webM.isStatus()) {
            if (webM.getData() != null && !webM.equals("")) {
                String[] splitResult = Utils.split(webM.getData(), "~");
                if (splitResult != null) {
                    dataCount = 0;
                    String inactiveDIDString = "-9999";

                    while (dataCount < splitResult.length) {
                        try {
                            inactiveDIDString = inactiveDIDString + ","
                                    + Integer.parseInt(splitResult[dataCount].trim());
                        } catch (NumberFormatException e) {
                        }
                        dataCount++;
                    }
                    // The orphan deletes run only after the asset delete has been attempted, so
                    // they check against the reduced asset set.
                    try {
                        db.open();
                        db.executeUpdate(
                                "delete from assets where did in ("+inactiveDIDString+")");
                        db.close();
                        try {
                            db.open();
                            db.executeUpdate(
                                    "delete from DeviceChild where dcid not in (select did from assets) or dccid not in  (select did from assets)");
                            db.close();
                        } catch (Exception e) {
                        } finally {
                            db.close();
                        }
                        try {
                            db.open();
                            db.executeUpdate(
                                    "delete from deviceCheckList where dcdid not in (select did from assets)");
                            db.close();
                        } catch (Exception e) {
                        } finally {
                            db.close();
                        }

                    } catch (Exception e) {
                    }
                }
            }


        }
        try {
            Thread.sleep(100);

        } catch (Exception e) {

        }
    }

    /**
     * Downloads check lists for a DID list, or for one did, and inserts or updates each item by
     * dcdid and dcseq.
     */
    public List<DeviceCheckListItem> getDeviceCheckListFromServer(String didList, int did) {
        String serverURL = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        Messages webM = null;
        List<DeviceCheckListItem> dItems = new ArrayList<DeviceCheckListItem>();

        String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
                + "<soapenv:Body><urn:NHGetDeviceCheckLists soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
                + "</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password><getList xsi:type=\"xsd:string\">" + didList
                + "</getList><GetOne xsi:type=\"xsd:integer\">" + did
                + "</GetOne></urn:NHGetDeviceCheckLists></soapenv:Body></soapenv:Envelope>";

        InputStream in = connection.getInPutStream(serverURL, webMessage);
        webM = userparser.userParser(in);
        try {
            connection.CloseConnection();
        } catch (Exception e) {
            System.out.println(e);
        }

        if (webM.isStatus()) {
            if (webM.getData() != null && !webM.equals("")) {
                String[] splitResult = Utils.split(webM.getData(), "~");
                if (splitResult != null) {
                    // Rows stored under dcdid 0 are cleared before the reply is stored.
                    deleteCheckList(0);
                    // the last field of each record is read without advancing, the loop step moves past it
                    for (int k = 0; k < splitResult.length; k++) {
                        DeviceCheckListItem item = new DeviceCheckListItem(0,"","","",0,0,0,"",0,"","","");
                        try {
                            int dcdid = Integer.parseInt(splitResult[k++]);
                            item.setDCDID(dcdid);
                            item.setDCSeq(Integer.parseInt(splitResult[k++]));
                            item.setDCDescription(splitResult[k++]);
                            item.setDCHint(splitResult[k++]);
                            item.setDCNote(splitResult[k++]);
                            // Items with dcdid -1 have their note cleared and flag set to 1, so
                            // getAllAssetsCheckListsForUpdate picks them up for upload.
                            if (dcdid == -1) {
                                item.setDCNote("");
                                item.setflag(1);
                            } else {
                                item.setflag(0);
                            }
                            // Record widths by version: 11 fields above 6.7, 10 above 6.6, 8 above
                            // 6.5, 7 above 5.6, and 6 otherwise.
                            if (settingService.getWebService() > 6.7) {
                                item.setDCStatus(Integer.parseInt(splitResult[k++]));
                                item.setDCValue(splitResult[k++]);
                                item.setDCType(Integer.parseInt(splitResult[k++]));
                                item.setDCHeader(splitResult[k++]);
                                item.setDCFooter(splitResult[k++]);
                                item.setDCSubHeader(splitResult[k]);
                            } else if (settingService.getWebService() > 6.6) {
                                item.setDCStatus(Integer.parseInt(splitResult[k++]));
                                item.setDCValue(splitResult[k++]);
                                item.setDCType(Integer.parseInt(splitResult[k++]));
                                item.setDCHeader(splitResult[k++]);
                                item.setDCFooter(splitResult[k]);
                            } else if (settingService.getWebService() > 6.5) {
                                item.setDCStatus(Integer.parseInt(splitResult[k++]));
                                item.setDCValue(splitResult[k++]);
                                item.setDCType(Integer.parseInt(splitResult[k]));
                            } else if (settingService.getWebService() > 5.6) {
                                item.setDCStatus(Integer.parseInt(splitResult[k++]));
                                item.setDCValue(splitResult[k]);
                            } else {
                                item.setDCStatus(Integer.parseInt(splitResult[k]));
                            }
                            // "__" in the reply stands for a double quote, and is turned back into
                            // one in every text field.
                            item.setDCDescription(item.getDCDescription().trim().replace("__", "\""));
                            item.setDCValue(item.getDCValue().trim().replace("__", "\""));
                            item.setDCHint(item.getDCHint().trim().replace("__", "\""));
                            item.setDCNote(item.getDCNote().trim().replace("__", "\""));
                            item.setDCHeader(item.getDCHeader().trim().replace("__", "\""));
                            item.setDCFooter(item.getDCFooter().trim().replace("__", "\""));
                            item.setDCSubHeader(item.getDCSubHeader().trim().replace("__", "\""));
                            dItems.add(item);
                        } catch (Exception e) {
                            System.out.println("Exception on Asset Type service getting =====" + e);
                        }

                        // Each item is stored by its dcdid and dcseq key, as an insert the first
                        // time and as an update after that.
                        if (!isAlreadyExistCheckList(item)) {
                            addNewCheckListRecordInDB(item);
                        } else {
                            updateAssetCheckList(item);
                        }
                    }
                }
            }
        }
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        return dItems;
    }

    /**
     * Replaces the local relations of an asset, or of a DID list, with the server's pairs. It then
     * downloads the linked assets and returns their DIDs as "-1,..." or "" when there are none.
     */
    public String getDeviceChildFromServer(String didList, int did) {
        String serverURL = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        Messages webM = null;

        String webMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
                + "<soapenv:Body><urn:NHGetRelatedAssets soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY"
                + "</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password><getList xsi:type=\"xsd:string\">" + didList
                + "</getList><GetOne xsi:type=\"xsd:integer\">" + did
                + "</GetOne></urn:NHGetRelatedAssets></soapenv:Body></soapenv:Envelope>";

        InputStream in = connection.getInPutStream(serverURL, webMessage);
        webM = userparser.userParser(in);
        try {
            connection.CloseConnection();
        } catch (Exception e) {
            System.out.println(e);
        }

        String relatedDIDs = "-1";
        if (webM.isStatus()) {
            try {
                db.open();
                // The existing relations are deleted first, so links removed on the server
                // disappear locally.
                if (!didList.isEmpty()) {
                    db.executeUpdate("delete from DeviceChild where dcid in (" + didList + ") or dccid in (" + did + ")");
                } else {
                    db.executeUpdate("delete from DeviceChild where dcid =" + did + " or dccid =" + did);
                }
                db.close();
            } catch (Exception e) {
                didString = e.toString();
            }
            if (webM.getData() != null && !webM.equals("")) {
                String[] splitResult = Utils.split(webM.getData(), "~");
                if (splitResult != null) {
                    for (int k = 0; k < splitResult.length; k++) {
                        DeviceChild child = new DeviceChild();
                        try {
                            child.setDCID(Integer.parseInt(splitResult[k++]));
                            child.setDCCID(Integer.parseInt(splitResult[k]));
                            // collect the asset on the other side of the relation
                            if (child.getDCID() == did) {
                                // For example, with did 7 and pairs (7,12) and (3,7), the result
                                // is "-1,12,3".
                                relatedDIDs = relatedDIDs + "," + child.getDCCID();
                            } else {
                                relatedDIDs = relatedDIDs + "," + child.getDCID();
                            }
                        } catch (Exception e) {
                            System.out.println("Exception on Asset Type service getting =====" + e);
                        }
                        if (!isAlreadyExistChild(child)) {
                            addNewChildRecordInDB(child);
                        }
                    }
                    // The linked assets and their key info are downloaded together, using the
                    // collected list.
                    getAssetsFromServerByDIDOrTicketID(relatedDIDs, -1);
                    new InfoService().getKeyAssetDataFromServer(true, relatedDIDs);
                }
            }
        }
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        if (!relatedDIDs.equalsIgnoreCase("-1")) {
            return relatedDIDs;
        }
        return "";
    }

	/**
	 * Has no body, so calling it does nothing.
	 */
	public void saveInfoToServer(Info data) {

	}

}
