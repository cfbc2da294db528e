/*
 * Defines int and byte code constants for device channels, media codecs, playback control and
 * speed, status and error codes, alarm events and actions, configuration bit flags, upgrade stages
 * and fisheye modes. The class has only static final fields and no methods, so callers use the
 * values directly without creating an instance. Several families reuse the same numbers, so a
 * value is only meaningful together with the field or message it came from.
 */
package com.brasario.ctl;

public class TQDevUtils {
    // 设备通道类型
    public static final int CHN_TYPE_CAMERA = 0;
    /**
     * Channel types count up from CHN_TYPE_CAMERA = 0, and each one is one less than the matching
     * HW_ALM_INPUT code below; for example, CHN_TYPE_KSENSOR is 1 and HW_ALM_INPUT_KSENSOR is 2.
     */
    public static final int CHN_TYPE_KSENSOR = 1;
    public static final int CHN_TYPE_DSENSOR = 2;
    public static final int CHN_TYPE_SYSTEM = 3;

    // 坐标类型
    public static final byte CD_EAST_LONGITUDE = (byte) 0X45; //东经
    /**
     * The coordinate markers are the ASCII codes of the letters E, W, N and S; all four are below
     * 0x80, so the (byte) casts keep the same value.
     */
    public static final byte CD_WEST_LONGITUDE = (byte) 0X57; //西经
    public static final byte CD_NORTHERN_LATITUDE = (byte) 0X4E; //北纬
    public static final byte CD_SOUTH_LATITUDE = (byte) 0X53; //南纬

    /**
     * Recording types run from 0 to 2, with HW_REC_TYPE_BUTT as the last value, meaning no
     * recording.
     */
    public static final int HW_REC_TYPE_NORMAL = 0;                        //常规录像
    public static final int HW_REC_TYPE_VISITOR = 1;                       //访客录像
    public static final int HW_REC_TYPE_BUTT = 2;                          //无录像

    // 音视频信令配置
    public static final int ET_H264 = 0;
    /**
     * Video codec ids use 0 to 3 and audio ids start at 100, so any value of 100 or more names an
     * audio codec (G711A 100, G711U 101, AAC 102).
     */
    public static final int ET_H265 = 1;
    public static final int ET_MPEG4 = 2;
    public static final int ET_JPEG = 3;
    public static final int ET_G711A = 100;
    public static final int ET_G711U = 101;
    public static final int ET_AAC = 102;

    // 播放控制
    public static final int RC_STOP = 0;
    /**
     * Playback control codes are not listed in numeric order: RC_FILE is 3 and sits between
     * RC_PAUSE 2 and RC_SPEED 4, while RC_UNKNOW 100 lies outside the 0 to 6 range of the other
     * commands.
     */
    public static final int RC_PLAY = 1;
    public static final int RC_PAUSE = 2;
    public static final int RC_SPEED = 4;
    public static final int RC_CONTINUNE = 5;
    public static final int RC_FILE = 3;
    public static final int RC_SWITCH_CHN = 6;
    public static final int RC_UNKNOW = 100;

    // 回看显示速率
    public static final int PSQ_2 = 0;
    /**
     * Speed codes 0 to 3 are the faster rates 2x to 16x and codes 4 to 7 are the slower rates 1/2
     * to 1/16; in both halves the factor doubles with each step, so PSQ_8 is 2 and PSQ_1_8 is 6.
     */
    public static final int PSQ_4 = 1;
    public static final int PSQ_8 = 2;
    public static final int PSQ_16 = 3;
    public static final int PSQ_1_2 = 4;
    public static final int PSQ_1_4 = 5;
    public static final int PSQ_1_8 = 6;
    public static final int PSQ_1_16 = 7;

    // 夜间模式分类
    public static final int PNTQ_ALL = 0;                //全部
    /**
     * PNTQ_OFF 3 marks a device without night mode support and is kept apart from the mode values
     * 0 to 2.
     */
    public static final int PNTQ_DAY = 1;                //白天
    public static final int PNTQ_NIGHT = 2;            //夜间
    public static final int PNTQ_OFF = 3;                //不支持

    // 格式化阶段
    public static final int FORMAT_ING = 1;
    /**
     * Formatting stages start at 1, so 0 is not a stage.
     */
    public static final int FORMAT_END = 2;
    public static final int FORMAT_FAIL = 3;

    // 错误码
    public static final int CERROR_TYPE_BUFFER_SIZE = 520;
    /**
     * The decimal error codes 520 to 523 continue directly after the cloud errors 0x1FF to 0x207
     * (511 to 519) defined further down, while CERROR_TYPE_BUTT 10000 lies far above every other
     * error code.
     */
    public static final int CERROR_TYPE_PARAM = 521;

    public static final int CERROR_TYPE_REPLAY_TOO_MANY_USER = 522;
    public static final int CERROR_TYPE_REPLAY_LAST_FILE = 523;

    public static final int CERROR_TYPE_BUTT = 10000;

    // 设备预览、对讲状态
    public static final int CE_CLIENT_INDEX = 1;
    /**
     * Status event codes run from 1 to 11 with no gaps.
     */
    public static final int CE_WIFI_CONNECT_PROGESS = 2;
    public static final int CE_WIFI_IP = 3;
    public static final int CE_DEV_ONLINE = 4;
    public static final int CE_DEV_OFFLINE = 5;
    public static final int CE_DEV_SVR = 6;
    public static final int CE_PLAYBACK_RES = 7;
    public static final int CE_CHANNEL_STATE_LOW = 8; //子通道状态
    public static final int CE_CHANNEL_STATE_HIGH = 9; //主通道状态
    public static final int CE_MNG_IP = 10;
    public static final int CE_CHANNEL_SWITCH = 11; //子通道连接切换码流

    public static final int MAX_RING_NUM = 5;        //铃声最大个数

    // 用户回看响应
    public static final int REPLAY_RES_SUCCESS = 1;        //回看成功
    public static final int REPLAY_RES_TOO_MANY_CLIENTS = 2;    //回看用户过多
    public static final int REPLAY_RES_NOMORE_FILE = 3;        //没有可回看的文件

    // 画面翻转
    public static final int HW_FLIP_NONE = 4;        //未翻转
    /**
     * Flip codes 4 to 7 follow the rotation codes 0 to 3 without overlap, so a single int can hold
     * either one and still be told apart.
     */
    public static final int HW_FLIP_HORI = 5;        //水平翻转
    public static final int HW_FLIP_VERT = 6;        //垂直翻转
    public static final int HW_FLIP_HOVE = 7;        //水平垂直翻转

    // 画面旋转
    public static final int HW_ROTATE_NONE = 0;        //未旋转
    /**
     * Rotation codes are not in angle order: 180 degrees is 1, 90 is 2 and 270 is 3.
     */
    public static final int HW_ROTATE_180 = 1;        //180度旋转
    public static final int HW_ROTATE_90 = 2;        //90度旋转
    public static final int HW_ROTATE_270 = 3;        //270度旋转

    //安防事件类型
    public static final int HW_ALM_INPUT_BEHAVIOR = 0x68;            //行为事件
    /**
     * HW_ALM_INPUT_BEHAVIOR is 0x68 (104), directly after the video alarm codes 0x65 to 0x67,
     * while the other input sources use 1 to 4.
     */
    public static final int HW_ALM_INPUT_VIDEO = 0x01;
    public static final int HW_ALM_INPUT_KSENSOR = 0x02;            //智能钥匙
    public static final int HW_ALM_INPUT_DSENSOR = 0x03;            //设备传感器触发
    public static final int HW_ALM_INPUT_SYSTEM = 0x04;            //系统事件

    //视频报警
    public static final int HW_ALM_VIDEO_MOTION_DETECT = 0x65;                            //移动侦测报警
    /**
     * Each alarm and action family starts at a decimal hundred plus one: video 0x65 = 101, key
     * sensor 0xC9 = 201, device sensor 0x12D = 301, system 0x191 = 401, switch output 0x1F5 = 501,
     * external output 0x259 = 601 and presets 0x2BD = 701.
     */
    public static final int HW_ALM_VIDEO_LOSS = 0x66;                                    //信号丢失
    public static final int HW_ALM_VIDEO_COVER = 0x67;                                    //遮盖报警

    //智能钥匙
    public static final int HW_ALM_KSENSOR_KSWITCH_ON = 0xC9;                            //设备触发
    /**
     * Within the sensor and switch families, the paired on and off, or trigger and release, codes
     * differ by one; for example, 0x12D and 0x12E are 301 and 302.
     */
    public static final int HW_ALM_KSENSOR_KSWITCH_OFF = 0xCA;                            //传感器释放
    public static final int HW_ALM_KSENSOR_KSWITCH_DOORBELLBTN = 0xCB;                    //门铃按钮触发

    //智能钥匙-开关输出
    public static final int HW_ALM_KOUT_ACT_SWITCH_ON = 0x01F5;                            //开关输出开
    public static final int HW_ALM_KOUT_ACT_SWITCH_OFF = 0x01F6;                            //开关输出关

    //设备传感器
    public static final int HW_ALM_DSENSOR_DSWITCH_UP = 0x012D;                            //传感器触发
    public static final int HW_ALM_DSENSOR_DSWITCH_DOWN = 0x012E;                            //传感器释放

    //系统报警
    public static final int HW_ALM_SYSTEM_EXTDEV_DISCONNECT = 0x0191;                    //扩展设备离线
    /**
     * System alarms run from 0x191 to 0x199 (401 to 409) with no gaps.
     */
    public static final int HW_ALM_SYSTEM_DISK_FULL = 0x0192;                            //SD卡满
    public static final int HW_ALM_SYSTEM_DISK_ERROR = 0x0193;                            //SD卡错误
    public static final int HW_ALM_SYSTEM_DISK_NOSDCARD = 0x0194;                        //无SD卡
    public static final int HW_ALM_SYSTEM_DISK_MOUNTFAIL = 0x0195;                        //SD挂载失败
    public static final int HW_ALM_SYSTEM_DISK_ERRORFILE = 0x0196;                        //SD异常文件
    public static final int HW_ALM_SYSTEM_DISK_REMOVE = 0x0197;                        //SD动态拔卡
    public static final int HW_ALM_SYSTEM_DISK_MULTIERROR = 0x0198;                        //SD卡故障
    public static final int HW_ALM_SYSTEM_LOW_BATTERY = 0x0199;                            //低电量

    //设备行为动作
    public static final int HW_ALM_CAMERA_ACT_CALL_HOTPOINT_1 = 0x02BD;            //调用预置位1 动作
    /**
     * Preset n maps to 0x2BC + n, so preset 10 is 0x2C6 = 710.
     */
    public static final int HW_ALM_CAMERA_ACT_CALL_HOTPOINT_2 = 0x02BE;            //调用预置位2 动作
    public static final int HW_ALM_CAMERA_ACT_CALL_HOTPOINT_3 = 0x02BF;            //调用预置位3 动作
    public static final int HW_ALM_CAMERA_ACT_CALL_HOTPOINT_4 = 0x02C0;            //调用预置位4 动作
    public static final int HW_ALM_CAMERA_ACT_CALL_HOTPOINT_5 = 0x02C1;            //调用预置位5 动作
    public static final int HW_ALM_CAMERA_ACT_CALL_HOTPOINT_6 = 0x02C2;            //调用预置位6 动作
    public static final int HW_ALM_CAMERA_ACT_CALL_HOTPOINT_7 = 0x02C3;            //调用预置位7 动作
    public static final int HW_ALM_CAMERA_ACT_CALL_HOTPOINT_8 = 0x02C4;            //调用预置位8 动作
    public static final int HW_ALM_CAMERA_ACT_CALL_HOTPOINT_9 = 0x02C5;            //调用预置位9 动作
    public static final int HW_ALM_CAMERA_ACT_CALL_HOTPOINT_10 = 0x02C6;            //调用预置位10 动作

    //外部报警输出
    public static final int HW_ALM_DOUT_ACT_CMD_1 = 0x0259;                            //外部开关命令1动作
    /**
     * External output command n maps to 0x258 + n, so command 10 is 0x262 = 610.
     */
    public static final int HW_ALM_DOUT_ACT_CMD_2 = 0x025A;                            //外部开关命令2动作
    public static final int HW_ALM_DOUT_ACT_CMD_3 = 0x025B;                            //外部开关命令3动作
    public static final int HW_ALM_DOUT_ACT_CMD_4 = 0x025C;                            //外部开关命令4动作
    public static final int HW_ALM_DOUT_ACT_CMD_5 = 0x025D;                            //外部开关命令5动作
    public static final int HW_ALM_DOUT_ACT_CMD_6 = 0x025E;                            //外部开关命令6动作
    public static final int HW_ALM_DOUT_ACT_CMD_7 = 0x025F;                            //外部开关命令7动作
    public static final int HW_ALM_DOUT_ACT_CMD_8 = 0x0260;                            //外部开关命令8动作
    public static final int HW_ALM_DOUT_ACT_CMD_9 = 0x0261;                            //外部开关命令9动作
    public static final int HW_ALM_DOUT_ACT_CMD_10 = 0x0262;                            //外部开关命令10动作

    // 云平台错误
    public static final int CERROR_TYPE_GET_PARAM_FAILED = 0x01D;
    /**
     * 0x01D and 0x01E are 29 and 30, well below the other cloud errors, which start at 0x1FF.
     */
    public static final int CERROR_TYPE_SET_PARAM_FAILED = 0x01E;

    /**
     * CERROR_TYPE_NOT_PERMISSION 0x205 is listed first but falls between ISNOT_LOGIN 0x204 and
     * STREAM_NOT_OPEN 0x206; together, 0x1FF to 0x207 form one unbroken run.
     */
    public static final int CERROR_TYPE_NOT_PERMISSION = 0X205;
    public static final int CERROR_TYPE_CONNECT = 0X1FF;
    public static final int CERROR_TYPE_SEND = 0X200;
    public static final int CERROR_TYPE_RECV = 0X201;
    public static final int CERROR_TYPE_GET_MNG_HOST = 0X202;
    public static final int CERROR_TYPE_TIMEOUT = 0X203;
    public static final int CERROR_TYPE_ISNOT_LOGIN = 0X204;
    public static final int CERROR_TYPE_PARSE_XML_RES = 0X207;

    public static final int CERROR_TYPE_STREAM_NOT_OPEN = 0X206;//码流不存在
    /**
     * 0x259 to 0x25B here have the same numbers as HW_ALM_DOUT_ACT_CMD_1 to 3, so these codes must
     * not be compared across the two families.
     */
    public static final int CERROR_TYPE_CB_NO_THIS_DEV = 0X259;//设备离线

    public static final int CERROR_TYPE_CB_NOT_OPEN_STREAM = 0x25A;//回调没有开启流
    public static final int CERROR_TYPE_CB_NOT_IN_REPLAY = 0x25B;//回调不在回看中

    //多项配置 平台与设备互联
    public static final int HW_MULTI_CONF_ARM_FLAG_RESBIT = 0x0001;            //布防/撤防
    /**
     * Each configuration item is a distinct single bit from 0x0001 to 0x0400, so items combine
     * with OR and are tested with AND; for example, ARM_FLAG | VOLUME = 0x0201, and 0x0201 &
     * HW_MULTI_CONF_FLIP_RESBIT is 0.
     */
    public static final int HW_MULTI_CONF_SEN_LEVEL_RESBIT = 0x0002;            //灵敏度
    public static final int HW_MULTI_CONF_ONL_ALARM_RESBIT = 0x0004;            //在线报警开关/关闭
    public static final int HW_MULTI_CONF_AUD_RECORD_RESBIT = 0x0008;            //音频录音开关
    public static final int HW_MULTI_CONF_DIS_NUM_RESBIT = 0x0010;            //视频采样率
    public static final int HW_MULTI_CONF_DIS_ATTR_RESBIT = 0x0020;            //视频格式
    public static final int HW_MULTI_CONF_PWRFREQ_RESBIT = 0x0040;            //电力频率
    public static final int HW_MULTI_CONF_ROTATE_RESBIT = 0x0080;            //旋转角度
    public static final int HW_MULTI_CONF_FLIP_RESBIT = 0x0100;            //翻转
    public static final int HW_MULTI_CONF_VOLUME_RESBIT = 0x0200;            //音量
    public static final int HW_MULTI_CONF_PICSNAP_RESBIT = 0x0400;            //抓拍图片质量

    //设备控制 XiongMai用
    public static final int UPDATE_SEND_CMD = 0;                // 发送cmd
    /**
     * Upgrade stages 0 to 7 run in order from sending the command to the reboot, and 8 to 10
     * report the other outcomes: already newest, another update in progress, or failure.
     */
    public static final int UPDATE_GET_CMD = 1;                // 接收cmd
    public static final int UPDATE_GET_FILEURL = 2;                    // 接收文件地址
    public static final int UPDATE_DOWNLOAD_FILE = 3;            // 下载新版本
    public static final int UPDATE_DOWNLOAD_FILE_END = 4;        // 下载新版本完成
    public static final int UPDATE_WRITE_FLASH = 5;                // 写flash
    public static final int UPDATE_WRITE_FLASH_END = 6; // 写flash结束
    public static final int UPDATE_REBOOT = 7; // 设备重启
    public static final int UPDATE_IS_NEWEST = 8; // 已是最新版本
    public static final int UPDATE_OTHER_UPDATE = 9;    // 正在更新
    public static final int UPDATE_FAIL = 10;    // 升级失败

    //xm鱼眼
    public static final int HWSDK_XM_FISHEYE_MODE_FISHEYE     = 1;       //原图模式
    /**
     * Fisheye display modes use 1 to 5 and installation modes reuse 1 to 3, so the two sets
     * overlap and need separate fields.
     */
    public static final int HWSDK_XM_FISHEYE_MODE_PTZ         = 2;       //PTZ模式
    public static final int HWSDK_XM_FISHEYE_MODE_DEG180      = 3;       //180度模式
    public static final int HWSDK_XM_FISHEYE_MODE_DEG360      = 4;       //360度模式
    public static final int HWSDK_XM_FISHEYE_MODE_FOURSEG     = 5;       //四分屏模式

    public static final int HWSDK_XM_INS_MODE_SUCTIONTOP      = 1;       //吸顶
    public static final int HWSDK_XM_INS_MODE_DESKTOP         = 2;       //桌面
    public static final int HWSDK_XM_INS_MODE_WALLLOAD        = 3;       //壁装

    /**
     * These codes start at 1, and no 0 value is defined.
     */
    public static final int AA_ENTER = 1;
    public static final int AA_UP = 2;
    public static final int AA_DOWN = 3;
    public static final int AA_TIME = 4;

    // 客户端类型
    public static final int CLI_ANDROID = 1;
    /**
     * Client types start at 1 with Android, and no 0 value is defined.
     */
    public static final int CLI_IOS_PHONE = 2;
    public static final int CLI_WIN_PC = 3;

    // 图片类型
    public static final int PIC_TYPE_REALTIME = 1;
    /**
     * Picture types are not listed in order: alarm is 2 and preset is 3.
     */
    public static final int PIC_TYPE_PRESET = 3;
    public static final int PIC_TYPE_ALARM = 2;

    /**
     * VRL_UNKONW 0 is the unknown level, and VRL_1 to VRL_10 equal levels 1 to 10.
     */
    public static final int VRL_UNKONW = 0;
    public static final int VRL_1 = 1;
    public static final int VRL_2 = 2;
    public static final int VRL_3 = 3;
    public static final int VRL_4 = 4;
    public static final int VRL_5 = 5;
    public static final int VRL_6 = 6;
    public static final int VRL_7 = 7;
    public static final int VRL_8 = 8;
    public static final int VRL_9 = 9;
    public static final int VRL_10 = 10;
}
