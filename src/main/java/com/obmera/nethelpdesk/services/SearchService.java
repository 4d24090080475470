/*
 * Reads rows from the local database through db and turns them into SearchObj lists for search
 * screens, each tagged with a type code: 1 clients, 2 sites, 3 users, 4 tickets, 5 expenses, 6
 * journeys, 7 assets, 8 time use. Most list getters pass a fixed SELECT to
 * getSearchObjListByQuery, which maps column 0 to id, column 1 to search1 and later columns to
 * search2 onward by position. Assets are built by their own loop, and each asset is then topped up
 * with its device info values by addInfoToObj. Info lists and the newest fault_item row are read
 * the same way. Every method that touches db opens it, closes it in a finally block and catches
 * exceptions instead of throwing them.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.activities.SplashScreen;
import com.obmera.nethelpdesk.model.FaultItem;
import com.obmera.nethelpdesk.model.Info;
import com.obmera.nethelpdesk.model.SearchObj;
import com.obmera.nethelpdesk.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchService implements DataServices
{
	/**
	 * Set only by the second constructor, so it stays null when the no-argument constructor is
	 * used.
	 */
	Dashboard dashboard =null;
	/**
	 * Built once per instance when the object is created, from the service URL UserInfo holds at
	 * that moment, so a later change to that URL does not reach an existing instance.
	 */
	String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
	
	public SearchService(){}
	/**
	 * Keeps the given Dashboard; the query methods below behave the same whichever constructor was
	 * used.
	 */
	public SearchService(Dashboard dashboard)
	{
		this.dashboard =dashboard;
	}
	
	@Override
	public void addToServer(Object obj)
	{
	}
	
	
	/**
	 * Passes the same object straight on to sendToServer.
	 */
	public void saveToServer(SearchObj obj)
	{		
		sendToServer(obj);		
	}
		@Override
	public void updateDataToServer(Object obj)
	{
			 
	}

	private void updateToServer(SearchObj obj)
	{
	
		
	}

	public void sendToServer(SearchObj obj)
	{
		
	}


	@Override
	public void getAllDataFromServer(boolean fullSync)
	{
	}
	
	
	
	public void update()
	{
		
	}

	/**
	 * Returns false on every call without querying db.
	 */
	@Override
	public boolean isAnyExist()
	{
		return false;
	}
	
	
	/*
	 * Update Info
	 */
	
	private boolean updateInfoByQuery(String query,String[] parameter)
	{
		
		// The result is true only when executeInsert returns without throwing. Any exception is
		// swallowed without the printout the other methods give, and false is returned.
		boolean done =false;
		try
		{
			db.open();
			db.executeInsert(query,parameter);
			db.close();
			done =true;

		} catch (Exception e)
		{
		} finally
		{
			db.close();
		}
		return done;
	}
	
	/**
	 * Fills search4 through search20 of obj from up to seventeen idata rows in iseq order: the
	 * first row goes to search4, the second to search5, and so on. Fields past the last row found
	 * keep what obj already had, and rows after the seventeenth are ignored. The same object is
	 * returned, also when the query fails.
	 */
	public SearchObj addInfoToObj(SearchObj obj)
	{
		
		// Selects the device info values (ikind 'D') for site id2 and number id3, sorted by iseq
		// so each value always lands in the same search slot.
		String query="select idata from info where isite="+ obj.getId2() + " and inum="+ obj.getId3() +" and ikind='D' order by iseq asc";
		Cursor cursor = null;
		try
		{       
			db.open();
			ArrayList<Info> list = new ArrayList();
			cursor = db.executeSelect(query);
			// Each nested moveToNext advances one row. For example, three rows fill search4,
			// search5 and search6, and the fourth check fails.
			if (cursor.moveToFirst())
			{
				// IData
				obj.setSearch4(cursor.getString(0));
				if (cursor.moveToNext())
				{
					// IData
					obj.setSearch5(cursor.getString(0));
					if (cursor.moveToNext())
					{
						// IData
						obj.setSearch6(cursor.getString(0));
						if (cursor.moveToNext())
						{
							// IData
							obj.setSearch7(cursor.getString(0));
							if (cursor.moveToNext())
							{
								// IData
								obj.setSearch8(cursor.getString(0));
								if (cursor.moveToNext())
								{
									// IData
									obj.setSearch9(cursor.getString(0));
									if (cursor.moveToNext())
									{
										// IData
										obj.setSearch10(cursor.getString(0));
										if (cursor.moveToNext())
										{
											// IData
											obj.setSearch11(cursor.getString(0));
											if (cursor.moveToNext())
											{
												// IData
												obj.setSearch12(cursor.getString(0));
												if (cursor.moveToNext())
												{
													// IData
													obj.setSearch13(cursor.getString(0));
													if (cursor.moveToNext())
													{
														// IData
														obj.setSearch14(cursor.getString(0));
														if (cursor.moveToNext())
														{
															// IData
															obj.setSearch15(cursor.getString(0));
															if (cursor.moveToNext())
															{
																// IData
																obj.setSearch16(cursor.getString(0));
																if (cursor.moveToNext())
																{
																	// IData
																	obj.setSearch17(cursor.getString(0));
																	if (cursor.moveToNext())
																	{
																		// IData
																		obj.setSearch18(cursor.getString(0));
																		if (cursor.moveToNext())
																		{
																			// IData
																			obj.setSearch19(cursor.getString(0));
																			if (cursor.moveToNext())
																			{
																				// IData
																				obj.setSearch20(cursor.getString(0));
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e)
		{
			System.out.println("Search Object Service execute Query====" + e.toString());
		} finally
		{
			// cursor is still null here if db.open or executeSelect threw before it was assigned.
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
		}

		return obj;
		
	}
	
	/*
	 * 
	 *  Get Particular items
	 * 
	 * */
	
	public List<SearchObj> getClients()
	{
		// Three columns: aarea becomes id, aareadec becomes search1 and amemo becomes search2.
		// Type code 1.
		List<SearchObj> obj = getSearchObjListByQuery("SELECT aarea,aareadec,amemo from area_customer_info order by aareadec asc ",1);
		return obj;
	}
	
	public List<SearchObj> getSites()
	{
		// Three columns: ssitenum becomes id, sdesc becomes search1 and smemo becomes search2.
		// Type code 2.
		List<SearchObj> obj =getSearchObjListByQuery("SELECT ssitenum,sdesc,smemo from sites order by sdesc asc",2);
		return obj;
	}	
	
	public List<SearchObj> getUsers()
	{
		// The setting defaults to 0 when the preference is absent. 0 lists every user; any other
		// value keeps only users whose assignedtoint is 1 or equals the current user's id.
		int setting = SplashScreen.prefs.getInt("setting", 0);
		String query = "";
		if (setting == 0)
		{			
			// Eighteen columns, so the case 18 branch applies. usite becomes id, uusername becomes
			// search1, the combined email and extension becomes search2, and the rest through
			// uemail3 become search3 to search17.
			query = "SELECT usite,uusername,uemail || ' - ' ||uextn,unotes,uextn,umobile,ufax,uemail,uother1,uother2,uother3,uother4,uother5,umobile2,utelhome,utelpref,uemail2,uemail3 " +
					"from users order by uusername asc ";
		} else
		{
			TechnicianService techService = new TechnicianService();
			query = "SELECT usite,uusername,uemail || ' - ' ||uextn,unotes,uextn,umobile,ufax,uemail,uother1,uother2,uother3,uother4,uother5,umobile2,utelhome,utelpref,uemail2,uemail3 " +
					"from users where assignedtoint=1 or assignedtoint="+UserInfo.getinstance().getUserId() +" order by uusername asc ";
		}
		// Type code 3 for users.
		List<SearchObj> obj =getSearchObjListByQuery(query,3);
		return obj;
	}
	
	public List<SearchObj> getTickets()
	{
		// Eight columns. faultid becomes id, and the text "faultid - symptom" becomes search1,
		// e.g. fault 42 gives a search1 starting "42 - ". details through datecleared fill search2
		// to search7. Type code 4.
		List<SearchObj> obj = getSearchObjListByQuery("SELECT faultid, faultid|| ' - ' ||symptom,details,phonenumber,tstatusdesc,seriousness,dateoccured,datecleared from faults_tickets " +
												"order by faultid asc",4);
		return obj;
	}
	
	public List<SearchObj> getExpenses()
	{
		// Eight columns: id and desc, then type through amount in search2 to search7. Type code 5.
		List<SearchObj> obj = getSearchObjListByQuery("SELECT id,desc,type,dateincurred,dateimbursed,dateinvoice,requestid,amount from expenses",5);
		return obj;
	}
	
	public List<SearchObj> getJourneys()
	{
		// Six columns: id and desc, then vehical, startdate, enddate and requestid in search2 to
		// search5. Type code 6.
		List<SearchObj> obj = getSearchObjListByQuery("SELECT id,desc,vehical,startdate,enddate,requestid from journey",6);
		return obj;
	}
	
	/**
	 * Builds its list row by row instead of through getSearchObjListByQuery because the site and
	 * device numbers must be read as integers into id2 and id3 before addInfoToObj can use them.
	 */
	public List<SearchObj> getAssets()
	{
		List<SearchObj> list = new ArrayList<SearchObj>();
		// The two scalar subqueries look up the site description and the type description. Each
		// yields NULL when no row matches.
		String query="SELECT did,dinvno,dsite,ddevnum,(select sdesc from sites where dsite=ssitenum) as sdesc, (select tdesc from xtype where dtype=ttypenum) as dtype from assets";
		Cursor cursor = null;
		try
		{       
			db.open();
			cursor = db.executeSelect(query);

			if (cursor.moveToFirst())
			{
				do
				{
					SearchObj obj = new SearchObj();
					obj.setType(7);
					obj.setId(cursor.getInt(0));
					obj.setSearch1(cursor.getString(1));
					// dsite and ddevnum go into id2 and id3 because addInfoToObj uses them as
					// isite and inum when it reads device info.
					obj.setId2(cursor.getInt(2));
					obj.setId3(cursor.getInt(3));
					obj.setSearch2(cursor.getString(4));
					obj.setSearch3(cursor.getString(5));
					// addInfoToObj runs its own query and opens and closes db itself on every
					// call, inside this loop while this method's cursor is still being walked.
					obj = addInfoToObj(obj);
					list.add(obj);
				} while (cursor.moveToNext());
			}

		} catch (Exception e)
		{
			System.out.println("Search Object Service execute Query====" + e.toString());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
		}
		// After an exception the list holds only the assets added before the failure.
		return list;
	}
	
	public List<SearchObj> getTimeUse()
	{
		// The technician's time entries; three columns fill search2 with the date.
		List<SearchObj> obj = getSearchObjListByQuery("SELECT id,desc,date from techniciantimeuses",8);
		return obj;
	}
	
	/**
	 * Returns one SearchObj per row, tagged with type. Column 0 is read as an int id and column 1
	 * as search1. The column count then decides how many search fields are filled. An empty result
	 * gives an empty list.
	 */
	public List<SearchObj> getSearchObjListByQuery(String query,Integer type)
	{
		Integer columnCount= new Integer(0);
		List<SearchObj> list = new ArrayList<SearchObj>();
		try
		{      
			 
			db.open();
			Cursor cursor = db.executeSelect(query);
			if (cursor.moveToFirst())
			{
				do
				{
					SearchObj obj = new SearchObj();
					// Every row of one query has the same column count, so this value is the same
					// on each pass.
					columnCount= cursor.getColumnCount();
					obj.setType(type);
					obj.setId(cursor.getInt(0));
					obj.setSearch1(cursor.getString(1));
					// Case n copies columns 2 through n-1 into search2 through search(n-1), so
					// column k always lands in searchk. For example, 6 columns fill search2 to
					// search5. A count of 2, or any count above 21, falls to default and sets only
					// id and search1.
					switch (columnCount)
					{
					case 21:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						obj.setSearch10(cursor.getString(10));
						obj.setSearch11(cursor.getString(11));
						obj.setSearch12(cursor.getString(12));
						obj.setSearch13(cursor.getString(13));
						obj.setSearch14(cursor.getString(14));
						obj.setSearch15(cursor.getString(15));
						obj.setSearch16(cursor.getString(16));
						obj.setSearch17(cursor.getString(17));
						obj.setSearch18(cursor.getString(18));
						obj.setSearch19(cursor.getString(19));
						obj.setSearch20(cursor.getString(20));
						break;
					case 20:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						obj.setSearch10(cursor.getString(10));
						obj.setSearch11(cursor.getString(11));
						obj.setSearch12(cursor.getString(12));
						obj.setSearch13(cursor.getString(13));
						obj.setSearch14(cursor.getString(14));
						obj.setSearch15(cursor.getString(15));
						obj.setSearch16(cursor.getString(16));
						obj.setSearch17(cursor.getString(17));
						obj.setSearch18(cursor.getString(18));
						obj.setSearch19(cursor.getString(19));
						break;
					case 19:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						obj.setSearch10(cursor.getString(10));
						obj.setSearch11(cursor.getString(11));
						obj.setSearch12(cursor.getString(12));
						obj.setSearch13(cursor.getString(13));
						obj.setSearch14(cursor.getString(14));
						obj.setSearch15(cursor.getString(15));
						obj.setSearch16(cursor.getString(16));
						obj.setSearch17(cursor.getString(17));
						obj.setSearch18(cursor.getString(18));
						break;
					case 18:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						obj.setSearch10(cursor.getString(10));
						obj.setSearch11(cursor.getString(11));
						obj.setSearch12(cursor.getString(12));
						obj.setSearch13(cursor.getString(13));
						obj.setSearch14(cursor.getString(14));
						obj.setSearch15(cursor.getString(15));
						obj.setSearch16(cursor.getString(16));
						obj.setSearch17(cursor.getString(17));
						break;
					case 17:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						obj.setSearch10(cursor.getString(10));
						obj.setSearch11(cursor.getString(11));
						obj.setSearch12(cursor.getString(12));
						obj.setSearch13(cursor.getString(13));
						obj.setSearch14(cursor.getString(14));
						obj.setSearch15(cursor.getString(15));
						obj.setSearch16(cursor.getString(16));
						break;
					case 16:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						obj.setSearch10(cursor.getString(10));
						obj.setSearch11(cursor.getString(11));
						obj.setSearch12(cursor.getString(12));
						obj.setSearch13(cursor.getString(13));
						obj.setSearch14(cursor.getString(14));
						obj.setSearch15(cursor.getString(15));
						break;
					case 15:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						obj.setSearch10(cursor.getString(10));
						obj.setSearch11(cursor.getString(11));
						obj.setSearch12(cursor.getString(12));
						obj.setSearch13(cursor.getString(13));
						obj.setSearch14(cursor.getString(14));
						break;
					case 14:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						obj.setSearch10(cursor.getString(10));
						obj.setSearch11(cursor.getString(11));
						obj.setSearch12(cursor.getString(12));
						obj.setSearch13(cursor.getString(13));
						break;
					case 13:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						obj.setSearch10(cursor.getString(10));
						obj.setSearch11(cursor.getString(11));
						obj.setSearch12(cursor.getString(12));
						break;
					case 12:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						obj.setSearch10(cursor.getString(10));
						obj.setSearch11(cursor.getString(11));
						break;
					case 11:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						obj.setSearch10(cursor.getString(10));
						break;
					case 10:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						obj.setSearch9(cursor.getString(9));
						break;
					case 9:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						obj.setSearch8(cursor.getString(8));
						break;
					case 8:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						obj.setSearch7(cursor.getString(7));
						break;
					case 7:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						obj.setSearch6(cursor.getString(6));
						break;
					case 6:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						obj.setSearch5(cursor.getString(5));
						break;
					case 5:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						obj.setSearch4(cursor.getString(4));
						break;
					case 4:
						obj.setSearch2(cursor.getString(2));
						obj.setSearch3(cursor.getString(3));
						break;
					case 3:
						obj.setSearch2(cursor.getString(2));
						break;
					default:
						break;
					}
					list.add(obj);
				} while (cursor.moveToNext());
			}
			// On the normal path the cursor and db are closed here. The finally block closes db
			// again, and it is the only close that runs after an exception.
			cursor.close();
			db.close();
		}

		catch (Exception e)
		{
			// The list returned after a failure holds the rows added before it.
			System.out.println("Search Object Service execute Query====" + e.toString());
		}

		finally
		{
			db.close();
		}
		return list;
	}
	
	/**
	 * Reads six columns by position: ikind, isite, inum, iseq, idata and flag. The caller's query
	 * must select them in that order. A failure returns the rows read so far.
	 */
	public List<Info> getInfoByQuery(String query)
	{
		List<Info> list = new ArrayList<Info>();
		try
		{
			db.open();
			Cursor cursor = db.executeSelect(query);
			if (cursor.moveToFirst())
			{
				do
				{
					Info info = new Info();
					info.setIKind(cursor.getString(0));
					info.setISite(cursor.getInt(1));
					info.setINum(cursor.getInt(2));
					info.setISeq(cursor.getInt(3));
					info.setIData(cursor.getString(4));
					info.setFlag(cursor.getInt(5));
					list.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}

		catch (Exception e)
		{
			System.out.println("Info Service execute Query====" + e.toString());
		}

		finally
		{
			db.close();
		}
		return list;
	}
	
	/**
	 * Reads five columns by position: iseq, yname, yvalidate, idata and flag. The site, number and
	 * kind are not read from the row but filled in from parentId and siteId.
	 */
	public List<Info> getInfoWithFieldByQuery(String query,int parentId,int siteId)
	{
		List<Info> list = new ArrayList<Info>();
		try
		{
			db.open();
			Cursor cursor = db.executeSelect(query);
			if (cursor.moveToFirst())
			{
				do
				{
					Info info = new Info();
					info.setISeq(cursor.getInt(0));
					info.setYname(cursor.getString(1));
					info.setYvalidate(cursor.getString(2));
					info.setIData(cursor.getString(3));
					info.setFlag(cursor.getInt(4));
					// parentId 0 means a site record: site 0, number siteId, kind "S". Any other
					// parentId means a device record. For example, parentId 12 and siteId 3 give
					// ISite 3, INum 12 and kind "D", the same isite/inum pairing addInfoToObj
					// queries.
					if(parentId==0){//site
						info.setISite(0);
						info.setINum(siteId);
						info.setIKind("S");
					}else{//device
						info.setINum(parentId);
						info.setISite(siteId);
						info.setIKind("D");
					}	
					list.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}

		catch (Exception e)
		{
			System.out.println("Info Service execute Query====" + e.toString());
		}

		finally
		{
			db.close();
		}
		return list;
	}
	
	public FaultItem getLastInsertedFaultItem(){
		// Ordering by id descending with limit 1 picks the row with the highest id.
		String query = "SELECT * from fault_item order by id desc limit 1";
		FaultItem obj = getLastInsertedFaultItems(query);
		return obj;
	}
	/*
	 * getLastAdded
	 */
	private FaultItem getLastInsertedFaultItems(String query)
	{
		// When the table is empty or the query fails, this FaultItem is returned with no setter
		// called.
		FaultItem item = new FaultItem();
		try
		{
			db.open();
			Cursor cursor = db.executeSelect(query);
			if (cursor.moveToFirst())
			{
				do
				{	//id	item	seq	orderqty	shippedqty	costprice	sellingprice	note	note2	device	devicesite	warrantyreported
					// SELECT * gives columns in the table's own order, so these positions, flag in
					// column 12 included, depend on that layout.
					item.setFlid(cursor.getInt(0));
					item.setFlitem(cursor.getInt(1));
					item.setFlseq(cursor.getInt(2));
					item.setFlorderqty(cursor.getInt(3));
					item.setFlshippedqty(cursor.getInt(4));
					item.setFlcostprice(cursor.getInt(5));
					item.setFlsellingprice(cursor.getInt(6));
					item.setFlnote(cursor.getString(7));
					item.setFlnote2(cursor.getString(8));
					item.setFldevice(cursor.getInt(9));
					item.setFldevicesite(cursor.getInt(10));
					item.setFlwarrantyreported(cursor.getInt(11));
					item.setFlag(cursor.getInt(12));
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}

		catch (Exception e)
		{
			System.out.println("Ticket Item Service execute Query====" + e.toString());
		}

		finally
		{
			db.close();
		}
		return item;
	}
	
}
