// Stand-in for Baidu's com.baidu.location.BDLocation: one position fix, as a LocationClient reports it.
package com.baidu.location;

public class BDLocation {

  private final String mCity;
  private final String mDistrict;
  private final String mStreet;

  BDLocation(String city, String district, String street) {
    mCity = city;
    mDistrict = district;
    mStreet = street;
  }

  public String getCity() {
    return mCity;
  }

  public String getDistrict() {
    return mDistrict;
  }

  public String getStreet() {
    return mStreet;
  }

  /** The whole address, e.g. "北京市" + "海淀区" + "中关村大街"; missing parts are left out. */
  public String getAddrStr() {
    StringBuilder sb = new StringBuilder();
    for (String part : new String[] {mCity, mDistrict, mStreet}) {
      if (part != null) {
        sb.append(part);
      }
    }
    return sb.toString();
  }
}
