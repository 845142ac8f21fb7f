/*
 * Runs on a cron schedule to move user accounts between states: accounts idle too long or past
 * their expiry date become sleep accounts, sleep accounts kept past a limit are soft-deleted, and
 * accounts whose password is too old get the out-of-date state. run loads every user, changes the
 * objects in memory, saves the whole list in one call, and then texts the admin-role phones about
 * sleep accounts that were deleted or are within a week of deletion. writeAuditLog records each
 * state change in the audit log.
 */
package com.caltadex.web.system.index.task;

import com.caltadex.core.annotation.SmartTaskAutoStart;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.schedule.SmartTask;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.IMSenderUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.dao.SysUserOrmDao;
import com.caltadex.web.system.index.entity.SysUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SmartTaskAutoStart
public class UserStatusCheckTask extends SmartTask {

    public UserStatusCheckTask() {
        // The name ends in the lowercased class name, giving system.task.cron.userstatuschecktask,
        // which is also the key read for the cron parameter below.
        setName("system.task.cron." + UserStatusCheckTask.class.getSimpleName().toLowerCase());
        setGroup("system");
        setNotes("用户状态检查与转换任务");
        //对于cron设置的调整,请按下列弧度调整 string.format(xxxxx,parameter),例如 0 40 23/6 * * ?,附带一个变量参数
        setCron("0 0 0/1 * * ?");
        // The key swaps .cron. for .cron_cfg.; if that entry is set, it is a format pattern that
        // replaces the hourly default, so pattern 0 0 0/%s * * ? with parameter 2 gives 0 0 0/2 *
        // * ?.
        String cronCfg = Constants.getString(getName().replace(".cron.", ".cron_cfg."), "");
        if (!cronCfg.isEmpty()) {
            setCron(String.format(cronCfg, Constants.getString(getName(), "")));
        }

    }

    @Override
    public void run() throws Exception {
        // Nothing is changed unless auth checking is enabled.
        if (!Constants.isCheckAuth()) {
            logger.info("当前系统未启动权限与安全检查，不执行用户状态检查与切换.");
            return;
        }
        SysUserOrmDao userDao = SmartHelper.getBean(SysUserOrmDao.class);
        if (null == userDao) {
            logger.info("获取用户访问对象时异常,SysUserOrmDao 为空");
            return;
        }
        List<SysUser> allUsers = userDao.findAll();
        // Day counts become milliseconds; for example the default 90 password days give 90 ×
        // 86,400,000 = 7,776,000,000. An inactivity setting of 0, the default, turns the idle
        // check off.
        long maxActiveTime = Constants.getInteger("system.user.max.inactive.days", 0) * 24 * 60 * 60 * 1000L;
        long maxPasswordNoChangeTime = Constants.getInteger("system.user.max.password.stay.days", 90) * 24 * 60 * 60 * 1000L;
        long maxAllowSleepUserExistTime = Constants.getInteger("system.user.max.sleep.days", 365) * 24 * 60 * 60 * 1000L;
        // Warnings start seven days before deletion: with the default 365 days, from day 358 on.
        long maxSleepUserExpireNotifyTime = maxAllowSleepUserExistTime - 7 * 24 * 60 * 60 * 1000L;
        long currentMilliSeconds = System.currentTimeMillis();
        List<String> mayExpiredSleepAcounts = new ArrayList<>();
        List<String> deletedSleepAcounts = new ArrayList<>();
        for (SysUser user : allUsers) {
            // Already deleted users and the admin account name are never examined.
            if ((null != user.getDeleted() && user.getDeleted().equals(1)) || Constants.AdminCountName.equals(user.getUserName())) {
                continue;
            }
            // The span is measured from the account's creation time.
            long lastLoginTimeSpan = currentMilliSeconds - user.getCreateTime().getTime();
            // Sleep accounts only go through the deletion checks; the continue keeps them out of
            // the idle and password checks.
            if (null != user.getDisabled() && SysUser.SLEEP_USDER == user.getDisabled().intValue()) {
                if (lastLoginTimeSpan >= maxAllowSleepUserExistTime) {
                    // Deletion is a flag plus a delete time, so the row stays and is skipped by
                    // later runs.
                    user.setDeleted(1);
                    user.setDeleteTime(new Date());
                    deletedSleepAcounts.add(user.getUserName() + "-" + user.getPhone() + "-" + user.getEmail());
                    writeAuditLog("账户:" + user.getUserName() + "超过最大休眠时间,已删除.", "成功");
                } else if (lastLoginTimeSpan >= maxSleepUserExpireNotifyTime) {
                    mayExpiredSleepAcounts.add(user.getUserName() + "-" + user.getPhone() + "-" + user.getEmail());
                }
                continue;
            }
            //长时间不登陆的账户 标记为休眠 不允许登陆.
            if ((maxActiveTime > 0 && lastLoginTimeSpan > maxActiveTime)
                    || (null != user.getExpiredDate() && user.getExpiredDate().getTime() < currentMilliSeconds)) {
                // A user made a sleep account here still goes through the password check in this
                // run and can only be deleted in a later run.
                user.setDisabled(SysUser.SLEEP_USDER);
                writeAuditLog("用户:" + user.getUserName() + " 长时间没有登陆或临时帐户超期,按休眠账号处理", "成功");
            }
            // A user with no serial number gets the current time as one and skips the password
            // check until the next run.
            if (ParameterUtils.isEmptyOrNull(user.getSerialNo())) {
                user.setSerialNo(String.valueOf(currentMilliSeconds));
            } else {
                // A limit of 0 or less disables the password-age check.
                if (maxPasswordNoChangeTime > 0 && currentMilliSeconds - user.lastPwdChangeTime() > maxPasswordNoChangeTime) {
                    //长时间密码未修改的帐户，锁定
                    user.setState(SysUser.PWD_OUT_OF_DATE);
                    writeAuditLog("定时检查用户状态:最近密码修改时间:" + DateUtil.format(new Date(user.lastPwdChangeTime())) + " 超过规定时间，锁定了:" + user.getUserName() + " state 为 PWD_OUT_OF_DATE", "成功");
                } else {
                    logger.info("用户:" + user.getUserName() + " 密码状态正常.最近修改时间:" + user.lastPwdChangeTime() + " " + DateUtil.format(new Date(user.lastPwdChangeTime())) + " 最大期限：" + maxPasswordNoChangeTime);
                }
            }
        }
        try {
            // Every user is saved, changed or not; a failure is only logged and the notices below
            // still go out.
            userDao.save(allUsers);
        } catch (Exception e) {
            logger.info("定时检查用户状态并保存时异常", e);
        }
        if (!mayExpiredSleepAcounts.isEmpty() || !deletedSleepAcounts.isEmpty()) {
            //如果有 调用发生接口通知管理员.
            JdbcDao jdbcDao = SmartHelper.getBean(JdbcDao.class);
            // Admin phones come from users linked to the SYS_ROLE_ADMIN role code.
            List<String> adminPhones = ParameterUtils.getStringListFromMap(
                    jdbcDao.queryForList(
                            "select u.id,u.phone from sys_web_user u left join sys_role_user_link ul on u.id=ul.user_id " +
                                    "left join sys_role r on ul.role_id=r.id where r.role_code=?", new Object[]{"SYS_ROLE_ADMIN"}), "phone");
            if (!mayExpiredSleepAcounts.isEmpty()) {
                Map<String, Object> vars = new HashMap<>();
                // Entries are userName-phone-email joined with semicolons; both notices use the
                // same template with one accounts variable.
                vars.put("accounts", ParameterUtils.join(mayExpiredSleepAcounts, ";") + " 即将到期，到期后删除!");
                IMSenderUtil.sendMessage(adminPhones.toArray(new String[0]), vars, "sms_notify_account_1");
            }
            if (!deletedSleepAcounts.isEmpty()) {
                Map<String, Object> vars = new HashMap<>();
                vars.put("accounts", ParameterUtils.join(deletedSleepAcounts, ";") + " 已标记为注销!");
                IMSenderUtil.sendMessage(adminPhones.toArray(new String[0]), vars, "sms_notify_account_1");
            }
        }
    }

    /**
     * Audit entries go to the SYS_LOG_LOG_CLEAR log type with this class's simple name as the
     * source.
     */
    public void writeAuditLog(String logMsg, String logResult) {
        LoggerUtil.getInstance().writeLog("SYS_LOG_LOG_CLEAR",
                LoggerUtil.createLogContent(logMsg, logResult, "1", "106", this.getClass().getSimpleName()));
    }
}
