/*
 * Builds, for one session, a config and a DAO for each of the four entities. It registers each DAO
 * under its entity class, so the generic AbstractDaoSession methods can route an entity to its
 * DAO. The constructor needs a map already filled by DaoMaster's registrations.
 */
package com.sylario.tutuenglish.db;

import com.sylario.tutuenglish.database.entity.Answer;
import com.sylario.tutuenglish.database.entity.Guide;
import com.sylario.tutuenglish.database.entity.PartInfo;
import com.sylario.tutuenglish.database.entity.RepeatScore;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, each with its own copy of the master's DaoConfig and an identity scope
 * of the given type.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig answerDaoConfig;
    private final DaoConfig guideDaoConfig;
    private final DaoConfig partInfoDaoConfig;
    private final DaoConfig repeatScoreDaoConfig;

    private final AnswerDao answerDao;
    private final GuideDao guideDao;
    private final PartInfoDao partInfoDao;
    private final RepeatScoreDao repeatScoreDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps each session's identity scope separate, so entities cached by one session
        // are not shared with another session made from the same master. If a DAO was not
        // registered, get returns null and the clone call fails.
        answerDaoConfig = daoConfigMap.get(AnswerDao.class).clone();
        answerDaoConfig.initIdentityScope(type);

        guideDaoConfig = daoConfigMap.get(GuideDao.class).clone();
        guideDaoConfig.initIdentityScope(type);

        partInfoDaoConfig = daoConfigMap.get(PartInfoDao.class).clone();
        partInfoDaoConfig.initIdentityScope(type);

        repeatScoreDaoConfig = daoConfigMap.get(RepeatScoreDao.class).clone();
        repeatScoreDaoConfig.initIdentityScope(type);

        // The configs must have their identity scope set before the DAOs are built, because each
        // DAO takes its scope from the config when it is constructed.
        answerDao = new AnswerDao(answerDaoConfig, this);
        guideDao = new GuideDao(guideDaoConfig, this);
        partInfoDao = new PartInfoDao(partInfoDaoConfig, this);
        repeatScoreDao = new RepeatScoreDao(repeatScoreDaoConfig, this);

        // Registration maps each entity class to its DAO, so calls such as insert(entity) on the
        // session reach the right table.
        registerDao(Answer.class, answerDao);
        registerDao(Guide.class, guideDao);
        registerDao(PartInfo.class, partInfoDao);
        registerDao(RepeatScore.class, repeatScoreDao);
    }

    public AnswerDao getAnswerDao() {
        return answerDao;
    }

    public GuideDao getGuideDao() {
        return guideDao;
    }

    public PartInfoDao getPartInfoDao() {
        return partInfoDao;
    }

    public RepeatScoreDao getRepeatScoreDao() {
        return repeatScoreDao;
    }

}
