package jaldador.jaldador;

public final class R
{
  public static final class anim
  {
    public static final int anim = 2130968576;
  }

  public static final class attr
  {
  }

  public static final class drawable
  {
    public static final int bg = 2130837504;
    public static final int f = 2130837505;
    public static final int gps = 2130837506;
    public static final int ic_launcher = 2130837507;
    public static final int ic_menu_close = 2130837508;
    public static final int ic_menu_name = 2130837509;
    public static final int news = 2130837510;
    public static final int reload = 2130837511;
    public static final int tozihat = 2130837512;
  }

  public static final class id
  {
    public static final int Menubtn = 2131296269;
    public static final int Newsbtn = 2131296261;
    public static final int ScrollView01 = 2131296267;
    public static final int Tozihatbtn = 2131296262;
    public static final int bala = 2131296259;
    public static final int downtxt = 2131296266;
    public static final int lodingbar = 2131296265;
    public static final int map = 2131296256;
    public static final int menu_settings = 2131296271;
    public static final int progressview = 2131296264;
    public static final int relodbtn = 2131296260;
    public static final int relodbtn2 = 2131296263;
    public static final int touchview = 2131296258;
    public static final int tozihat = 2131296268;
    public static final int upd = 2131296257;
    public static final int webtazeha = 2131296270;
  }

  public static final class layout
  {
    public static final int main = 2130903040;
    public static final int menu = 2130903041;
    public static final int tazeha = 2130903042;
  }

  public static final class menu
  {
    public static final int main = 2131230720;
  }

  public static final class raw
  {
    public static final int data = 2131034112;
    public static final int datacode = 2131034113;
    public static final int reload = 2131034114;
    public static final int zipdic = 2131034115;
  }

  public static final class string
  {
    public static final int app_name = 2131099648;
    public static final int menu_settings = 2131099649;
    public static final int title_activity_mainactivty = 2131099650;
    public static final int khatayeNet = 2131099651;
    public static final int please_reload = 2131099652;
    public static final int tozihat = 2131099653;
    public static final int server = 2131099654;
  }

  public static final class style
  {
    public static final int AppTheme = 2131165184;
  }
}
